/*
 * Checks the ad slot at the top of the weight screen and the promo screen started after weights
 * are saved, for a signed-in user with and without premium. signedInWeightScreen writes both flags
 * before the screen opens. saveWeightsTwice runs the weight editor twice and returns the second
 * editor, whose started intent or finishing state shows whether a promo came. Without premium the
 * slot holds an image that opens the market, and the editor waits for the promo's result before
 * finishing; with premium the slot stays empty and the editor finishes without starting anything.
 */
package com.norrelor.embarazosemanaasemana.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads never fill here (stand-in), so the house banner and the house promo run unless premium. */
public class AdsTest extends AppTest {

    @Test
    public void houseBannerAndHousePromoWhereNoAdFills() throws Exception {
        Activity weight = signedInWeightScreen(false);
        // The house banner is the slot's first child, and it must have an image set.
        ImageView banner = (ImageView) ((ViewGroup) weight.findViewById(R.id.lytFrgMain)).getChildAt(0);
        assertNotNull(banner.getDrawable());
        banner.performClick();
        // The banner starts its market intent through the application context, so that is where
        // the intent is read from.
        assertEquals("market", shadowOf((Application) context).getNextStartedActivity().getScheme());

        Activity edit = saveWeightsTwice(weight);
        Intent promo = shadowOf(edit).getNextStartedActivity();
        Activity ad = startActivity(promo);
        // The promo screen shows its title and message straight from the TITLE_AD and MESSAGE_AD
        // extras of the intent that started it.
        assertEquals(promo.getStringExtra("TITLE_AD"), ((TextView) ad.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(promo.getStringExtra("MESSAGE_AD"), ((TextView) ad.findViewById(R.id.txtMessage)).getText().toString());
        ad.findViewById(R.id.btnAction).performClick();
        // The action button opens the URL_1 extra and closes the promo.
        assertEquals(promo.getStringExtra("URL_1"), shadowOf(ad).getNextStartedActivity().getDataString());
        assertTrue(ad.isFinishing());
        // The editor finishes only once the promo's result comes back, here as cancelled.
        shadowOf(edit).receiveResult(promo, Activity.RESULT_CANCELED, null);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void premiumShowsNeitherBannerNorPromo() throws Exception {
        Activity weight = signedInWeightScreen(true);
        assertEquals(0, ((ViewGroup) weight.findViewById(R.id.lytFrgMain)).getChildCount());
        Activity edit = saveWeightsTwice(weight);
        // Nothing is started after the second save, yet the editor still finishes.
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void onlineTheFailedBannerGivesWayToTheHouseImage() throws Exception {
        // With a network present, the slot still ends up with exactly one child, and that child is
        // an image.
        online();
        ViewGroup slot = launch().findViewById(R.id.lytFrgMain);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof ImageView);
    }

    private Activity signedInWeightScreen(boolean premium) throws Exception {
        // Written with commit before the screen opens, so the screen reads the signed-in and
        // premium values on creation.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("isAuthenticated", true).putBoolean("isPremium", premium).commit();
        Activity weight = openFromHome(R.id.menuControlPeso);
        // Idling lets the slot get filled before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return weight;
    }

    /** Edit weights, save and decline the one-time reminder; then edit and save again. */
    private Activity saveWeightsTwice(Activity weight) throws Exception {
        Activity edit = null;
        for (int i = 0; i < 2; i++) {
            weight.findViewById(R.id.editWeights).performClick();
            edit = startActivity(shadowOf(weight).getNextStartedActivity());
            edit.findViewById(R.id.saveWeight).performClick();
            // A dialog is answered only on the first pass; on the second pass none is touched.
            if (i == 0) ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // Idling lets the second save's follow-up run, either starting the promo or finishing,
        // before the caller checks the editor.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }
}
