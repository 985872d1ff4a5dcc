/*
 * Tests the home-screen pregnancy widget by placing it, sending it update broadcasts and reading
 * the views it renders. Each assertion pins the texts for one due-date case: a date 100 days away,
 * 7 days away, today, 300 days away, or no date. The tests also check that the name preference
 * replaces the generic wording and that a tap opens the splash screen. Changing the widget's
 * minimum width through the options bundle switches which layout section is visible.
 */
package com.norrelor.embarazosemanaasemana.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.SettingsTest;
import com.norrelor.embarazosemanaasemana.activities.Splash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PregnancyWidgetTest extends SettingsTest {

    @Test
    public void placedWidgetShowsThemeWeekMonthAndNameAndOpensTheApp() throws Exception {
        // The app is launched first and the date is set afterwards, so the widget placed next
        // reads a date of 100 days out.
        launch();
        dueIn(100);
        View view = widget(placeWidget());
        assertEquals(R.drawable.wg_bebe_1, shadowOf(((ImageView) view.findViewById(R.id.imgWidget3x)).getDrawable()).getCreatedFromResId());
        // 25 weeks and 5 days is 180 days; 180 plus the 100 remaining makes 280.
        assertEquals("Week 25. day 5", text(view, R.id.txtWidgetTitle3x));
        assertEquals("Month 6", text(view, R.id.mesWidget3x));
        assertEquals(View.VISIBLE, view.findViewById(R.id.mesWidget3x).getVisibility());
        // 100 days remaining is 14 weeks and 2 days.
        assertEquals("Your baby will be born in 14 weeks and 2 days", text(view, R.id.txtWidget3x));
        view.findViewById(R.id.lytWidgetOut).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void textsFollowTheWeekAndTheShownSectionTheWidth() throws Exception {
        int id = placeWidget();
        View view = widget(id);
        // With no due date set, the widget asks for one and hides the month.
        assertEquals("Set your due date", text(view, R.id.txtWidgetTitle2x));
        assertEquals(View.GONE, view.findViewById(R.id.mesWidget3x).getVisibility());
        // From here on, the stored name replaces the generic wording in the texts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("babyName", "Lucía").commit();
        dueIn(7);
        // Under a week remaining, only days are shown, not "0 weeks and 7 days".
        assertEquals("Lucía will be born in 7 days", text(periodicUpdate(id), R.id.txtWidget4x));
        // On the due day the title congratulates and the month is hidden.
        dueIn(0);
        view = periodicUpdate(id);
        assertEquals("Congratulations!", text(view, R.id.txtWidgetTitle4x));
        assertEquals("Lucía is about to arrive.", text(view, R.id.txtWidget4x));
        assertEquals(View.GONE, view.findViewById(R.id.mesWidget4x).getVisibility());
        // A date 300 days away is past a 280-day term, so the widget falls back to asking for the
        // date.
        dueIn(300);
        assertEquals("Set your due date", text(periodicUpdate(id), R.id.txtWidgetTitle4x));

        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        // At a minimum width of 250, section 2 shows.
        widgets.updateAppWidgetOptions(id, size);
        // The view is fetched again because the options change makes the widget render anew.
        assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(id).findViewById(R.id.lytWidget2).getVisibility());
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 400);
        // At 400, section 1 hides and section 3 shows.
        widgets.updateAppWidgetOptions(id, size);
        view = shadowOf(widgets).getViewFor(id);
        assertEquals(View.GONE, view.findViewById(R.id.lytWidget1).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.lytWidget3).getVisibility());
    }

    /** The update the system sends at the provider's updatePeriodMillis. */
    private View periodicUpdate(int id) {
        // setClass delivers the update only to this provider, and the ids extra limits it to the
        // one placed widget.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(context, PregnancyWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Returns the view as redrawn by that update.
        return widget(id);
    }

    private static String text(View view, int id) {
        // Reads a TextView's current text as a plain String.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
