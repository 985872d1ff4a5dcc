/*
 * Starts screens from the login, profile, auth and ad libraries through Robolectric controllers,
 * the way their callers would. Host extends the wrapper login and keeps the AccountUser passed to
 * getAllData, so a null user means no sign-in completed. AdScreen is a bare subclass of the banner
 * base class. Accounts are created directly through FirebaseAuth and read back at once, and
 * results are checked in default shared preferences, LoginPreferences and the current Firebase
 * user. The click and back helpers idle the main looper after each action, so toasts, dialogs and
 * screen changes have already happened when the next step runs.
 */
package com.norrelor.embarazosemanaasemana.library;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.ixrivik.auth.LoginPreferences;
import com.ixrivik.auth.LoginProfileActionListener;
import com.ixrivik.auth.LoginProfileActivity;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import ads.MyRewardVideoAd;
import base.BaseFragmentActivityAdMob;
import login.LoginCompleteListener;
import login.WrapperLoginActivity;
import objects.AccountUser;
import util.AuthManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Library screens the app does not reach, each started as its caller would start it. */
public class OldLoginTest extends AppTest {

    /** The caller of the wrapper login: it hands in LoginCompleteListener. */
    public static class Host extends WrapperLoginActivity implements LoginCompleteListener {
        /**
         * Stays null until a sign-in completes.
         */
        AccountUser user;

        @Override
        public void getAllData(AccountUser accountUser) {
            user = accountUser;
        }
    }

    /** A caller screen on the banner base class. */
    public static class AdScreen extends BaseFragmentActivityAdMob {
    }

    @Test
    public void wrapperCreatesAnAccountThenSignsIn() throws Exception {
        Host host = wrapper();
        // With an email not yet known, continuing leads to the sign-up fields; the name, the
        // password and a second continue create the account.
        click(host, R.id.emailButton);
        type(host, R.id.emailView, "ana@example.com");
        click(host, R.id.button);
        type(host, R.id.nameView, "Ana");
        type(host, R.id.passwordView, "secret1");
        click(host, R.id.button);
        ((CheckBox) host.findViewById(R.id.terms1View)).setChecked(true);
        // Going round again with the same email now reaches the password screen, and signing in
        // hands the account to getAllData.
        click(host, R.id.emailButton);
        click(host, R.id.button);
        type(host, R.id.passwordView, "secret1");
        click(host, R.id.buttonSignIn);
        assertNotNull(host.user);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sign-in stores the name, the email, the Firebase uid and an authenticated flag in the
        // default preferences.
        assertEquals("Ana", prefs.getString("name", null));
        assertEquals("ana@example.com", prefs.getString("email", null));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), prefs.getString("userId", null));
        assertTrue(prefs.getBoolean("isAuthenticatedFirebase", false));
    }

    @Test
    public void wrapperRefusesWithoutTermsOfflineWeakUnverifiedOrWrongPassword() throws Exception {
        Host host = wrapper();
        ((CheckBox) host.findViewById(R.id.terms1View)).setChecked(false);
        click(host, R.id.emailButton);
        // With terms unchecked the email button does nothing but show a toast.
        assertToast(R.string.message_accept_terms);
        ((CheckBox) host.findViewById(R.id.terms1View)).setChecked(true);
        // No network has been turned on, so each social button shows the internet error and leaves
        // the latest dialog closed.
        for (int button : new int[]{R.id.googleButton, R.id.facebookButton}) {
            click(host, button);
            assertToast(R.string.error_internet);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        click(host, R.id.emailButton);
        type(host, R.id.emailView, "new@example.com");
        click(host, R.id.button);
        type(host, R.id.nameView, "New");
        // A three-character password is refused as weak.
        type(host, R.id.passwordView, "123");
        click(host, R.id.button);
        assertToast(R.string.login_password_weak_content);

        // This account is created straight through FirebaseAuth, and signing in with its right
        // password gives the validate-account toast instead of a sign-in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old@example.com", "secret1");
        // Back from the sign-up form returns to the email entry.
        back(host);
        type(host, R.id.emailView, "old@example.com");
        click(host, R.id.button);
        type(host, R.id.passwordView, "secret1");
        click(host, R.id.buttonSignIn);
        assertToast(R.string.login_account_validate_content);
        // A different password gives the wrong-password toast, and no user is handed over at any
        // point.
        type(host, R.id.passwordView, "secret2");
        click(host, R.id.buttonSignIn);
        assertToast(R.string.login_password_wrong_content);
        assertNull(host.user);
    }

    @Test
    public void wrapperBackStepsToTheEmailScreenThenExits() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("old@example.com", "secret1");
        Host host = wrapper();
        click(host, R.id.emailButton);
        type(host, R.id.emailView, "old@example.com");
        click(host, R.id.button);
        // Forgot, followed by its button, returns to the email entry, where the forgot button is
        // absent.
        click(host, R.id.buttonForgot);
        click(host, R.id.button);
        assertNotNull(host.findViewById(R.id.emailView));
        assertNull(host.findViewById(R.id.buttonForgot));
        click(host, R.id.button);
        // Each back goes one screen toward the start, and back on the first screen finishes the
        // host.
        back(host);
        assertNull(host.findViewById(R.id.buttonSignIn));
        back(host);
        assertNotNull(host.findViewById(R.id.emailButton));
        back(host);
        assertTrue(host.isFinishing());
        // Leaving this way stores no login_email.
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("login_email", null));
    }

    @Test
    public void profileRenames() throws Exception {
        // A one-element array, so the anonymous listener can count calls.
        int[] renamed = {0};
        LoginProfileActivity profile = profile(renamed);
        click(profile, R.id.changeNameButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.nameView)).setText(" Eva Luna ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Eva Luna", ((TextView) profile.findViewById(R.id.nameView)).getText().toString());
        assertEquals("Eva Luna", new LoginPreferences(context).getName());
        assertEquals(1, renamed[0]);
    }

    @Test
    public void profileRefusesAnEmptyNameRenamesOnlineAndUploadsAPickedPhoto() throws Exception {
        LoginProfileActivity profile = profile(new int[1]);
        // Tapping the name itself also opens the rename dialog.
        click(profile, R.id.nameView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.nameView)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertToast(R.string.error_empty_name);
        // The dialog stays open after an empty name is refused.
        assertTrue(dialog.isShowing());
        online();
        ((TextView) dialog.findViewById(R.id.nameView)).setText("Eva Luna");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once online, the rename also reaches the display name of the Firebase user's first
        // provider.
        assertEquals("Eva Luna", FirebaseAuth.getInstance().getCurrentUser().getProviderData().get(0).getDisplayName());

        click(profile, R.id.changePhotoButton);
        Intent pick = shadowOf(profile).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 300 PNG is registered under a content URI and returned as the picker's result.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        LoginPreferences prefs = new LoginPreferences(context);
        assertNotNull(prefs.getProfilePhotoBitmap());
        assertTrue(prefs.getIsSyncProfilePhoto());
        // The upload goes to profile/ plus the user's uid plus .jpg in Firebase storage.
        String path = "profile/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + ".jpg";
        // Long.MAX_VALUE puts no cap on the download size, and the task is checked at once.
        assertTrue(FirebaseStorage.getInstance().getReference().child(path).getBytes(Long.MAX_VALUE).isSuccessful());
    }

    @Test
    public void authManagerSignsOutAndTurnsAdsBackOn() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eva@example.com", "secret1");
        ((FentazaBaseApp) context).setShowPublicity(false);
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        // getInstance binds the caller activity that the static logOut later finishes.
        AuthManager.getInstance(caller);
        // The relative class name resolves against the app's package to HomeActivity.
        AuthManager.logOut(".activities.HomeActivity");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(((FentazaBaseApp) context).getShowPublicity());
        assertTrue(caller.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authManagerWithAdsOnOnlySignsOut() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eva@example.com", "secret1");
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        AuthManager.getInstance(caller);
        int[] cancelled = {0};
        // The listener is a static field; with ads already on, logOut calls onCancel once and
        // neither finishes the caller nor starts anything.
        AuthManager.listener = new AuthManager.OnAuthManagerListener() {
            @Override
            public void onCancel() {
                cancelled[0]++;
            }

            @Override
            public void onComplete(AccountUser firebaseUser) {
            }
        };
        AuthManager.logOut(".activities.HomeActivity");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(1, cancelled[0]);
        assertFalse(caller.isFinishing());
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    @Test
    public void adScreenShowsTheHouseBannerAndTheRewardedVideoFails() throws Exception {
        AdScreen screen = Robolectric.buildActivity(AdScreen.class, new Intent()).setup().get();
        FrameLayout slot = new FrameLayout(screen);
        // Loading into a fresh slot puts an image in it as its first child.
        screen.loadAd(slot);
        assertTrue(slot.getChildAt(0) instanceof ImageView);
        StringBuilder events = new StringBuilder();
        new MyRewardVideoAd(screen, "unit", new MyRewardVideoAd.onVideoListener() {
            public void onClosed() { events.append("closed "); }
            public void onInit() { events.append("init "); }
            public void onLoaded(RewardedVideoAd adInit) { events.append("loaded "); }
            public void onFailed() { events.append("failed "); }
            public void onComplete(int recompense) { events.append("reward "); }
        }).loadAd();
        idle();
        // The video reports init and then failed, with no load, close or reward in between.
        assertEquals("init failed ", events.toString());
    }

    private Host wrapper() {
        Host host = Robolectric.buildActivity(Host.class, new Intent()).setup().get();
        ((CheckBox) host.findViewById(R.id.terms1View)).setChecked(true);
        return host;
    }

    /** The profile screen as its caller starts it: signed in, its listener handed in. */
    private LoginProfileActivity profile(int[] renamed) {
        // The user and the preferences are written before setup, so the screen reads them when it
        // is created.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eva@example.com", "secret1");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("name", "Eva")
                .putString("email", "eva@example.com")
                .putString("firebaseUserId", FirebaseAuth.getInstance().getCurrentUser().getUid()).commit();
        ActivityController<LoginProfileActivity> controller = Robolectric.buildActivity(LoginProfileActivity.class, new Intent());
        // The listener is set on the controller's activity before setup, so it is in place by the
        // time the screen's views are wired.
        controller.get().listener = new LoginProfileActionListener() {
            @Override
            public void changeName() {
                renamed[0]++;
            }

            @Override
            public void onLogout() {
            }
        };
        LoginProfileActivity profile = controller.setup().get();
        assertEquals("eva@example.com", ((TextView) profile.findViewById(R.id.emailView)).getText().toString());
        return profile;
    }


    private void assertToast(int text) {
        assertEquals(context.getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling after the click lets posted work run before the next step; type does not idle.
        idle();
    }

    private static void back(Activity a) {
        a.onBackPressed();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }
}
