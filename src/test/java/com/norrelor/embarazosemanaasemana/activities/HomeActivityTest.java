/*
 * Checks the home screen: setting a due date from the date picker or from a period date, the
 * resulting weeks and days, each tile's target screen, and the first-run tour. The expected
 * figures fit a 280-day term counted back from the due date. The helpers press buttons on
 * whichever dialog is latest, build dates relative to today, and find tour prompts among the
 * window's top-level views.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.preferences.CalculateDateActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    @Test
    public void dueDateFromPickerAndFromPeriodDateShowsWeeksLeft() throws Exception {
        Activity home = launch();
        home.findViewById(R.id.wrapperDateEmpty).performClick();
        // Positive on the first dialog opens the date picker, whose negative button then cancels
        // without storing a due date.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(context).getString("dueDate", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.wrapperDateEmpty).getVisibility());

        home.findViewById(R.id.wrapperDateEmpty).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // For a due date 100 days ahead, 280 minus 100 gives 180 days along, which is week 25 and
        // 5 days, with 14 weeks and 2 days still to go.
        Calendar due = day(100);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker()
                .updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        button(DialogInterface.BUTTON_POSITIVE);
        assertHome(home, due, 25, 5, "Still to go: 14 weeks and 2 days", "Month 6");

        // From the selected-date view, positive and then negative lead to the period-date screen
        // instead of the picker.
        home.findViewById(R.id.wrapperDateSelected).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        CalculateDateActivity calculate = (CalculateDateActivity) startActivity(shadowOf(home).getNextStartedActivity());
        // A period 200 days ago puts the due date 80 days ahead (280 minus 200), which is 28 weeks
        // and 4 days along with 11 weeks and 3 days left.
        Calendar period = day(-200);
        ((DatePicker) calculate.findViewById(R.id.calculateDate))
                .updateDate(period.get(Calendar.YEAR), period.get(Calendar.MONTH), period.get(Calendar.DAY_OF_MONTH));
        calculate.findViewById(R.id.btnSelectedDate).performClick();
        assertTrue(calculate.isFinishing());
        // Taking home through a full stop-and-resume cycle makes it show the date the other screen
        // stored.
        controller(home).pause().stop().restart().start().resume();
        assertHome(home, day(80), 28, 4, "Still to go: 11 weeks and 3 days", "Month 7");
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        Activity home = launch();
        // Tiles and screens are parallel arrays; with nobody signed in, the weight, gallery and
        // kick tiles all lead to LoginActivity.
        int[] tiles = {R.id.menuWeek, R.id.menuCare, R.id.menuWarning, R.id.menuTips, R.id.menuBirth,
                R.id.menuContraccion, R.id.menuExercise, R.id.menuFertile,
                R.id.menuControlPeso, R.id.menuGallery, R.id.menuContadorPatadas};
        Class<?>[] screens = {WeekActivity.class, CareActivity.class, WarningActivity.class, TipsActivity.class,
                BirthActivity.class, ContractionsCounterActivity.class, ExerciseActivity.class,
                FertileDaysActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the screens other than login are started, which checks that each of them opens.
            if (screens[i] != LoginActivity.class) startActivity(next);
        }
    }

    @Test
    public void tourShowsOnFirstStartOnly() throws Exception {
        Activity home = launch();
        for (int step = 0; step < 2; step++) {
            View prompt = prompt(home);
            assertNotNull("tour step " + step, prompt);
            // A touch at the origin is sent to the prompt, and two seconds of fake time let the
            // next tour step appear.
            prompt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        // A second launch shows no prompt, so the finished tour is not shown again.
        assertNull(prompt(launch()));
    }

    /**
     * Looks for a tour prompt by its class name among the decor view's direct children, and
     * returns null when none is shown.
     */
    private static View prompt(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getName().contains("MaterialTapTargetPrompt")) return decor.getChildAt(i);
        }
        return null;
    }

    private static void button(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // DatePickerDialog extends the framework AlertDialog, not the appcompat one, so both kinds
        // are handled.
        if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
        else ((android.app.AlertDialog) d).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar day(int fromToday) {
        // The current time of day is kept, and only the date moves.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c;
    }

    /**
     * Checks the filled state: the arc's progress is the week and its bottom text the extra days,
     * along with the remaining-time text, the month label and the due date.
     */
    private static void assertHome(Activity home, Calendar due, int week, int days, String left, String month) {
        assertEquals(View.VISIBLE, home.findViewById(R.id.wrapperDateSelected).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.wrapperDateEmpty).getVisibility());
        ArcProgress arc = home.findViewById(R.id.weekArc);
        assertEquals(week, arc.getProgress());
        assertEquals(days + " days", arc.getBottomText());
        assertEquals(left, ((TextView) home.findViewById(R.id.days)).getText().toString());
        assertEquals(month, ((TextView) home.findViewById(R.id.month)).getText().toString());
        // The due date is formatted with Spanish month abbreviations whatever the default locale
        // is.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", new Locale("es")).format(due.getTime()),
                ((TextView) home.findViewById(R.id.dateBirthView)).getText().toString());
    }
}
