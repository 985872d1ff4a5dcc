/*
 * Places a home-screen widget, then picks the fourth theme in the settings theme screen and checks
 * that the widget's image is drawn from the matching drawable.
 */
package com.norrelor.embarazosemanaasemana.activities.preferences;

import android.app.Activity;
import android.preference.PreferenceFragment;
import android.widget.ImageView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.SettingsTest;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetActivityTest extends SettingsTest {

    @Test
    public void themePickedInSettingsIsTheOneTheWidgetDraws() throws Exception {
        // The widget is placed before settings opens, so the theme choice has to update a widget
        // that already exists.
        int widget = placeWidget();
        PreferenceFragment prefs = openSettings((HomeActivity) launch());
        tap(prefs, "themeWidgetScreen");
        Activity themes = startActivity(shadowOf(prefs.getActivity()).getNextStartedActivity());
        themes.findViewById(R.id.widget4).performClick();
        // Picking a theme closes the theme screen at once.
        assertTrue(themes.isFinishing());
        ImageView image = widget(widget).findViewById(R.id.imgWidget2x);
        // getCreatedFromResId gives the resource the drawable was loaded from.
        assertEquals(R.drawable.wg_bebe_4, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
