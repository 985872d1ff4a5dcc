// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Email/password accounts kept for the process. Google and Facebook credentials fail with
 * FirebaseNetworkException: their sign-in servers cannot be reached from here.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    /** Accounts by lower-case email. */
    private static final Map<String, FirebaseUser> ACCOUNTS = new HashMap<>();

    /**
     * Held only in memory in this stub, so a signed-in user is lost when the process ends, while
     * the SDK keeps the session across app restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The stand-in sends no mail, so the language of its mails does not matter. */
    public void setLanguageCode(String languageCode) {
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        FirebaseUser user = new FirebaseUser();
        return signIn(register(user, email, password), user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = isEmail(email) ? ACCOUNTS.get(key(email)) : null;
        Exception error = null;
        if (!isEmail(email)) {
            error = badEmail();
        } else if (user == null) {
            error = new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier. The user may have been deleted.");
        } else if (!user.password.equals(password)) {
            error = new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.");
        }
        return signIn(error, user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.email == null) {
            return Tasks.forException(offline());
        }
        return signInWithEmailAndPassword(credential.email, credential.password);
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(badEmail());
        }
        boolean exists = ACCOUNTS.containsKey(key(email));
        return Tasks.forResult(() -> exists ? Collections.singletonList("password") : Collections.<String>emptyList());
    }

    /** Sends nothing; a well-formed address succeeds whether or not it has an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return isEmail(email) ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(badEmail());
    }

    /**
     * Every task returned here is already complete, where the SDK completes it later, after a
     * server round trip.
     */
    private Task<AuthResult> signIn(Exception error, FirebaseUser user) {
        if (error != null) {
            return Tasks.forException(error);
        }
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /** Gives the user an email/password account; returns the failure, or null. */
    static synchronized Exception register(FirebaseUser user, String email, String password) {
        if (!isEmail(email)) {
            return badEmail();
        } else if (ACCOUNTS.containsKey(key(email))) {
            return new FirebaseAuthUserCollisionException("The email address is already in use by another account.");
        } else if (password == null || password.length() < 6) {
            return new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]");
        }
        user.email = email;
        user.password = password;
        ACCOUNTS.put(key(email), user);
        return null;
    }

    /** Removes the user's account and ends its session. */
    static synchronized void delete(FirebaseUser user) {
        // No recent-sign-in check here, while the SDK can refuse deletion with
        // FirebaseAuthRecentLoginRequiredException.
        if (user.email != null) {
            ACCOUNTS.remove(key(user.email));
        }
        if (INSTANCE.currentUser == user) {
            INSTANCE.currentUser = null;
        }
    }

    static FirebaseNetworkException offline() {
        return new FirebaseNetworkException("A network error (such as timeout, interrupted connection or unreachable host) has occurred.");
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private static FirebaseAuthInvalidCredentialsException badEmail() {
        return new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
    }
}
