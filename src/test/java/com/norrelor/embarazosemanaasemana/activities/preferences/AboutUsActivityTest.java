/*
 * Opens About from the home screen's settings and checks the version text, then checks that each
 * button starts its intent: share, the developer page on the market scheme, the rate page, and
 * close, which finishes the screen.
 */
package com.norrelor.embarazosemanaasemana.activities.preferences;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.SettingsTest;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends SettingsTest {

    @Test
    public void aboutFromSettingsSendsShareDeveloperPageAndRateIntents() throws Exception {
        // openSettings and tap come from SettingsTest; tap selects a preference by its key, here
        // aboutUs.
        PreferenceFragment prefs = openSettings((HomeActivity) launch());
        tap(prefs, "aboutUs");
        Activity about = startActivity(shadowOf(prefs.getActivity()).getNextStartedActivity());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.txtVersionApp)).getText().toString());

        about.findViewById(R.id.btnShare).performClick();
        // The share intent arrives wrapped in the EXTRA_INTENT extra of the started intent, so the
        // ACTION_SEND and its text are read from the inner intent.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(context.getString(R.string.share_app_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        // Each click's intent is read right after that click, because getNextStartedActivity takes
        // started intents off in order.
        about.findViewById(R.id.btnProjects).performClick();
        assertEquals("market://dev?id=DEVELOPER_ID", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnRateUs).performClick();
        assertEquals(context.getString(R.string.store_page_in), shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btnClose).performClick();
        assertTrue(about.isFinishing());
    }
}
