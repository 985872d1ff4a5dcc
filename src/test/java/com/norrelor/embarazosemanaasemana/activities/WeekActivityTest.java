/*
 * Tests that the week screen opens on the week derived from a stored due date, falling back to
 * week one, and that its toolbar and title follow the page. The baby, mother and checklist buttons
 * switch which text the first content tile shows.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

public class WeekActivityTest extends AppTest {

    /**
     * Stores dueDate as "year,month,day" with Calendar's zero-based month. A null argument writes
     * an empty value, meaning no due date.
     */
    private void dueInDays(Integer days) {
        Calendar c = Calendar.getInstance();
        if (days != null) c.add(Calendar.DATE, days);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dueDate", days == null ? ""
                : c.get(Calendar.YEAR) + "," + c.get(Calendar.MONTH) + "," + c.get(Calendar.DAY_OF_MONTH)).commit();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a) {
        // Reads the description of the first content tile, which is where the selected week's text
        // appears.
        return ((TextView) ContentTilesTest.row(a, 0).findViewById(R.id.description)).getText().toString();
    }

    @Test
    public void opensOnTheDueDateWeekAndShowsThatWeeksTexts() throws Exception {
        // The due date is 280 − 84 − 3 = 193 days away, so 87 days have passed: 12 whole weeks
        // plus 3 days, shown as week 12.
        dueInDays(280 - 12 * 7 - 3);
        Activity week = openFromHome(R.id.menuWeek);
        assertEquals("Week 12", ((Toolbar) week.findViewById(R.id.toolbarLollipop)).getTitle());
        assertEquals("The reflexes are developing and the baby may suck and swallow.\n\nThe kidneys begin to make urine.", shown(week));
        ((ViewPager) week.findViewById(R.id.viewpagerWeek)).setCurrentItem(19);
        assertEquals("Your baby in week 20", text(week, R.id.titleWeek));
        // Both buttons keep week 20 and change only the text kind: the mother button switches to
        // the body text, and the alert button to the checklist.
        week.findViewById(R.id.momButton).performClick();
        assertEquals("Your body in week 20", text(week, R.id.titleWeek));
        assertEquals("The top of the uterus reaches your navel.\n\nThe mid-pregnancy scan is usually done around now.", shown(week));
        week.findViewById(R.id.alertButton).performClick();
        assertEquals("This week:\n\n✔ Go to the mid-pregnancy scan.\n✔ Write down any questions you have.", shown(week));
    }

    @Test
    public void withoutADueDateOrPastWeekFortyItOpensOnWeekOne() throws Exception {
        // With no due date the screen opens on week 1. Being 70 days past due means 350 days have
        // passed, past week 40, which also gives week 1. A due date of today gives 280 days, which
        // is week 40.
        for (Integer days : new Integer[]{null, -70, 0}) {
            dueInDays(days);
            Activity week = startActivity(new Intent(context, WeekActivity.class));
            String expected = days != null && days == 0 ? "40" : "1";
            assertEquals("Week " + expected, ((Toolbar) week.findViewById(R.id.toolbarLollipop)).getTitle());
            assertEquals("Your baby in week " + expected, text(week, R.id.titleWeek));
        }
    }
}
