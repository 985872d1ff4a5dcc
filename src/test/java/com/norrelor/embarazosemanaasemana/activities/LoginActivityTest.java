/*
 * Robolectric tests that drive the login flow from the home tile and directly, clicking through
 * its fragments and checking what each step shows. Each provider button is first refused with a
 * terms toast, then Google and Facebook are answered with canned activity results. Last, the email
 * screens are walked through sign-in, password restore and account creation, each error read back
 * as a toast. The helpers look up the fragment in R.id.container and run the main looper after
 * every tap, so posted fragment changes and toasts are in place before each assertion.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.ixrivik.auth.LoginAccountsFragment;
import com.ixrivik.auth.LoginCreateAccountFragment;
import com.ixrivik.auth.LoginEmailFragment;
import com.ixrivik.auth.LoginRestoreFragment;
import com.ixrivik.auth.LoginSignInFragment;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    @Test
    public void weightTileAsksSignedOutUserToSignUpThenOpensWeightControl() throws Exception {
        // While signed out, the weight tile must open LoginActivity. After signIn() the same tile
        // must open the weight control. getNextStartedActivity takes the intent off Robolectric's
        // queue, so the second check sees only the intent from the second click.
        Activity home = launch();
        home.findViewById(R.id.menuControlPeso).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        signIn();
        home.findViewById(R.id.menuControlPeso).performClick();
        assertEquals(NewControlPesoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyWayInNeedsTheTermsAndGoogleAndFacebookStopAtTheirServices() throws Exception {
        online();
        Activity login = openLogin();
        // Each provider is tried with the terms not accepted. The toast record is reset before
        // each tap, so the assertion proves this tap raised the toast rather than reading an
        // earlier one with the same text.
        for (int way : new int[]{R.id.emailButton, R.id.googleButton, R.id.facebookButton}) {
            ShadowToast.reset();
            tap(login, way);
            assertToast(R.string.message_accept_terms);
        }
        // After the three refusals the accounts fragment is still shown and no activity has been
        // started.
        assertTrue(screen(login) instanceof LoginAccountsFragment);
        assertNull(shadowOf(login).getNextStartedActivity());

        // Tapping the terms view accepts the terms, which is what lets the next provider tap start
        // an activity.
        tap(login, R.id.terms1View);
        tap(login, R.id.googleButton);
        IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), google.intent.getComponent().getClassName());
        // A successful Google result with a default account is fed back under the request the
        // login screen used. The screen then dismisses its dialog, but no Firebase user appears.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        tap(login, R.id.facebookButton);
        IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // A cancelled Facebook result with no data closes the progress dialog and leaves the login
        // screen open.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emailScreensShowTheCodesMessagesAndResetThePassword() throws Exception {
        // signIn() runs first, so an account already exists for the email typed below. That email
        // therefore leads to the password screen, and a later attempt to create an account with it
        // is refused as existing.
        signIn();
        Activity login = openLogin();
        tap(login, R.id.terms1View);
        tap(login, R.id.emailButton);
        type(login, R.id.emailView, "ana@mail");
        // An address with no dot after the @ keeps the continue button disabled.
        assertFalse(login.findViewById(R.id.button).isEnabled());
        type(login, R.id.emailView, "ana@mail.com");
        tap(login, R.id.button);
        assertTrue(screen(login) instanceof LoginSignInFragment);
        // recreate() returns a new activity instance, so the variable is reassigned. The check
        // that follows shows the sign-in fragment survives a configuration change.
        login = controller(login).recreate().get();
        assertTrue(screen(login) instanceof LoginSignInFragment);
        type(login, R.id.passwordView, "secret2");
        tap(login, R.id.buttonSignIn);
        assertToast(R.string.login_password_wrong_content);

        tap(login, R.id.buttonForgot);
        assertTrue(screen(login) instanceof LoginRestoreFragment);
        // A malformed address on the restore screen gives the email error toast. A valid one
        // returns to the email entry fragment.
        type(login, R.id.emailView, "ana@");
        tap(login, R.id.button);
        assertToast(R.string.login_email_error_verified);
        type(login, R.id.emailView, "ana@mail.com");
        tap(login, R.id.button);
        assertTrue(screen(login) instanceof LoginEmailFragment);

        // An address with no account leads to the create-account screen.
        type(login, R.id.emailView, "eva@mail.com");
        tap(login, R.id.button);
        assertTrue(screen(login) instanceof LoginCreateAccountFragment);
        type(login, R.id.nameView, "Eva");
        // Rows pair with messages by index: a three-character password is too weak, the signed-in
        // email already has an account, and an address with no dot is refused. Every failure keeps
        // the create-account screen, as checked after the loop.
        String[][] cases = {{"eva@mail.com", "123"}, {"ana@mail.com", "secret1"}, {"eva@mail", "secret1"}};
        int[] messages = {R.string.login_password_weak_content, R.string.login_create_account_exist, R.string.login_email_error_create_account};
        for (int i = 0; i < cases.length; i++) {
            type(login, R.id.emailView, cases[i][0]);
            type(login, R.id.passwordView, cases[i][1]);
            tap(login, R.id.button);
            assertToast(messages[i]);
        }
        assertTrue(screen(login) instanceof LoginCreateAccountFragment);
    }

    /**
     * Starts LoginActivity on its own, not through the home screen.
     */
    private Activity openLogin() throws Exception {
        return startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Returns whatever fragment currently fills R.id.container, or null if none. It uses the
     * support fragment manager, hence the cast.
     */
    private Object screen(Activity login) {
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertToast(int message) {
        // Compares the resolved string with the latest toast. After a reset the latest toast is
        // null if none was shown.
        assertEquals(context.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Clicks post work such as fragment transactions and toasts, so the main looper is drained
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only sets the text, without running the looper. Text watchers still fire at once, which is
     * how the button state updates in time for the check after the first type() call.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

}
