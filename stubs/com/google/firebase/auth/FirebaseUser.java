// Stand-in for Firebase Auth (com.google.firebase.auth): in-memory, for this project's tests and runs.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString();
    String email;
    String password;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;

    FirebaseUser() {
    }

    public String getUid() {
        return uid;
    }

    /** One "password" entry (whose uid is the email, as Firebase gives it) once the user has an email account. */
    public List<? extends UserInfo> getProviderData() {
        if (email == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new UserInfo() {
            @Override
            public String getUid() {
                return email;
            }

            @Override
            public String getProviderId() {
                return "password";
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getEmail() {
                return email;
            }

            @Override
            public Uri getPhotoUrl() {
                return photoUrl;
            }
        });
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** Fields left unset in the request keep their value. */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        if (request.photoUri != null) {
            photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    /** No mail can be sent or opened here, so the address counts as confirmed at once. */
    public Task<Void> sendEmailVerification() {
        emailVerified = true;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        FirebaseAuth.delete(this);
        return Tasks.forResult(null);
    }

    /** An email credential adds an email/password account to this user; other providers are offline. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (credential.email == null) {
            return Tasks.forException(FirebaseAuth.offline());
        }
        Exception error = FirebaseAuth.register(this, credential.email, credential.password);
        return error == null ? Tasks.<AuthResult>forResult(() -> this) : Tasks.<AuthResult>forException(error);
    }
}
