/*
 * Tests for the profile screen, reached through the drawer and settings and also opened directly.
 * One test renames the user through a dialog, checks the new name on screen and in the Firestore
 * userAccount document, then logs out. Logging out must finish the screen, clear the Firebase user
 * and every default preference except startDay, restart settings and make the home weight tile ask
 * for login again. The other test picks and crops a photo that is uploaded to Firebase Storage,
 * refuses an empty name, stores weight and height that set the BMI level, and checks the reload
 * method opens home.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.ixrivik.auth.LoginPreferences;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewProfileActivityTest extends AppTest {

    @Test
    public void settingsProfileRenamesTheUserAndSignsOut() throws Exception {
        online();
        signIn();
        // The user id is read while signed in, because it names the Firestore document checked
        // after the rename.
        String uid = new LoginPreferences(context).getFirebaseUserId();
        Activity home = launch();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Activity settings = startActivity(shadowOf(home).getNextStartedActivity());
        tap((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.frmPreferences), "authSesion");
        // Settings starts the profile for a result. The test launches that intent itself and keeps
        // it, so the profile's result code can be handed back to settings later.
        IntentForResult session = shadowOf(settings).getNextStartedActivityForResult();
        Activity profile = startActivity(session.intent);
        assertEquals("Ana", text(profile, R.id.nameView));
        assertEquals("ana@mail.com", text(profile, R.id.emailView));

        profile.findViewById(R.id.changeNameButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameView)).setText("Ana María");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog click posts its work, and settle() then lets the Firestore write finish
        // before both the label and the stored name field are read.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals("Ana María", text(profile, R.id.nameView));
        assertEquals("Ana María", FirebaseFirestore.getInstance().collection("userAccount").document(uid).get().getResult().getString("name"));

        profile.findViewById(R.id.buttonLogout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(profile.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The key set printing as a one-element list proves logout cleared every default
        // preference except startDay.
        assertEquals("[startDay]", PreferenceManager.getDefaultSharedPreferences(context).getAll().keySet().toString());
        // Passing the profile's result code back to settings makes settings start
        // PreferenceActivity again.
        shadowOf(settings).receiveResult(session.intent, shadowOf(profile).getResultCode(), null);
        assertEquals(PreferenceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.menuControlPeso).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileChangesPhotoAndBodyDataAndRefusesAnEmptyName() throws Exception {
        online();
        signIn();
        Activity profile = startActivity(new Intent(context, NewProfileActivity.class));
        // Prepares media store content and returns the bytes the crop should produce, which are
        // compared with the upload below.
        ByteArrayOutputStream cropped = GalleryActivityTest.mediaStore(context);
        // The storage permission is granted beforehand, so the photo button goes straight to
        // starting the picker for a result.
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.changePhotoButton).performClick();
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // The pick result carries the chosen image; the profile then starts a crop request, whose
        // result returns the crop intent's own data URI.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(GalleryActivityTest.image(context)));
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(crop.intent.getData()));
        shadowOf(Looper.getMainLooper()).idle();
        // The upload is stored at profile/<user id>.jpg. Long.MAX_VALUE as the download limit
        // means no file size is refused.
        assertArrayEquals(cropped.toByteArray(), FirebaseStorage.getInstance().getReference()
                .child("profile/" + new LoginPreferences(context).getFirebaseUserId() + ".jpg").getBytes(Long.MAX_VALUE).getResult());
        assertTrue(new LoginPreferences(context).getProfilePhotoBitmap() != null);

        profile.findViewById(R.id.nameView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameView)).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.error_empty_name), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", text(profile, R.id.nameView));

        // Weight and height (rows the screen keeps hidden) give the BMI level.
        for (Object[] edit : new Object[][]{{R.id.wrapperType, R.id.weightEditText, "60"}, {R.id.wrapperType2, R.id.heightEditText, "170"}}) {
            // Each row holds the wrapper to click, the dialog's edit field and the value. Entering
            // 60 kg and 170 cm gives a BMI of 60 / 1.7² = 20.76.
            profile.findViewById((Integer) edit[0]).performClick();
            AlertDialog body = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) body.findViewById((Integer) edit[1])).setText((String) edit[2]);
            body.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // A BMI of 20.76 falls in the 18 to 25 band, which WeightFertileTest shows is stored as
        // level 2.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("imcLevel", 0));

        ((NewProfileActivity) profile).onRealoadActivity();
        assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
