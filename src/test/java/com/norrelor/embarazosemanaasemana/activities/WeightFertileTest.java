/*
 * Tests for the weight control and fertile-days screens, driven through their dialogs with
 * preferences set directly or through the UI. The weight tests cover the BMI value, its level in
 * imcLevel and the marker offset, the suggested and recorded weight curves on the chart, monthly
 * weight editing and the reminder it offers, pound and inch conversion, the BMI bands and the
 * rejection of incomplete data. The fertile test stores a period date and cycle length, then
 * checks the next cycle and five fertile days, including after reopening. The helpers let one
 * lookup serve both activities and dialogs and render a chart data set as text.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixrivik.auth.LoginPreferences;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeightFertileTest extends AppTest {


    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static TextView view(Object in, int id) {
        // Works for an activity or a dialog; any other object fails the cast.
        return (TextView) (in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id));
    }

    private static String text(Object in, int id) {
        return view(in, id).getText().toString();
    }

    /** Clicks and runs the main looper (dialog buttons post their clicks); returns the latest dialog. */
    private static Dialog click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the click opened no dialog, this is whatever dialog was shown last.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The month is zero-based, so 2 is March.
     */
    private static void pickDate(View opener, int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) click(opener);
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Dialog ok(Dialog dialog) {
        // The weight dialogs are androidx AlertDialogs; the click runs through click(), so posted
        // button work is done on return.
        return click(((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The chart's data set as "x:y x:y ...". */
    private static String points(Activity a, int set) {
        LineData data = ((LineChart) a.findViewById(R.id.chart)).getData();
        ILineDataSet s = data.getDataSetByIndex(set);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getEntryCount(); i++) {
            // The x value is printed with no decimals and the y value with two, in US locale so
            // the separator is a dot. Each point starts with a space, which trim() removes from
            // the first.
            b.append(String.format(Locale.US, " %.0f:%.2f", s.getEntryForIndex(i).getX(), s.getEntryForIndex(i).getY()));
        }
        return b.toString().trim();
    }

    private static int marker(Activity a) {
        // The BMI marker's position is its left margin in pixels.
        return ((ViewGroup.MarginLayoutParams) a.findViewById(R.id.wrapperIMC).getLayoutParams()).leftMargin;
    }

    private Activity controlWith(float height, float initial, boolean multiple, float... months) throws Exception {
        // Zero months mean months with no recorded weight. Everything is committed before the
        // screen starts, so its creation reads these values.
        SharedPreferences.Editor e = prefs().edit().putFloat("height", height).putFloat("initialWeight", initial)
                .putBoolean("MultiplePregnancy", multiple).putString("birthday", "15-Mar-1990");
        for (int i = 0; i < months.length; i++) e.putFloat("weight_month_" + (i + 1), months[i]);
        e.commit();
        return startActivity(new Intent(context, NewControlPesoActivity.class));
    }

    @Test
    public void weightControl() throws Exception {
        signIn();
        online();

        Activity control = openFromHome(R.id.menuControlPeso);
        Dialog dialog = click(control.findViewById(R.id.editDataControl));
        pickDate(dialog.findViewById(R.id.iconCalendar), 1990, 2, 15);
        view(dialog, R.id.heightLabel).setText("160");
        view(dialog, R.id.weightInitial).setText("60");
        ok(dialog);
        // BMI 60 / 1.6² = 23.44: level 2; marker at (288 px / 25) * round(23.44 - 15) - 8 dp = 80 px
        assertEquals("160.0", text(control, R.id.heightLabel));
        assertEquals("23.44", text(control, R.id.resultIMC));
        assertEquals(80, marker(control));
        assertEquals(2, prefs().getInt("imcLevel", 0));
        // Data set 0 is the suggested curve for level 2. It starts at the initial 60 kg and
        // reaches 60 + 11.5 at index 8.
        assertEquals("0:60.00 1:60.50 2:61.50 3:62.50 4:63.50 5:65.50 6:67.50 7:69.50 8:71.50", points(control, 0));

        control.findViewById(R.id.editWeights).performClick();
        Activity edit = startActivity(shadowOf(control).getNextStartedActivity());
        view(edit, R.id.weightMonth1).setText("61");
        // A comma is accepted as the decimal separator, since Firestore later holds 63.5. "6.5.1"
        // is refused, and the field is left empty.
        view(edit, R.id.weightMonth2).setText("63,5");
        view(edit, R.id.weightMonth3).setText("6.5.1");
        assertEquals("", text(edit, R.id.weightMonth3));
        // Saving shows a reminder dialog. settle() lets the Firestore write complete before its
        // positive button starts the alarm screen.
        Dialog remind = click(edit.findViewById(R.id.saveWeight));
        settle();
        click(((android.app.AlertDialog) remind).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent alarm = shadowOf(edit).getNextStartedActivity();
        assertEquals("Enter my weight", alarm.getStringExtra("name"));
        assertTrue(startActivity(alarm) instanceof NewBaseAlarm);
        assertTrue(edit.isFinishing());
        // The cleared third month is saved as 0, the value that marks an empty month.
        assertEquals(0f, prefs().getFloat("weight_month_3", -1), 0);
        Map<String, Object> doc = FirebaseFirestore.getInstance().collection("userAccount")
                .document(prefs().getString("firebaseUserId", "")).get().getResult().getData();
        assertEquals(63.5, doc.get("weight2"));

        // A pause and resume make the control re-read the saved weights. Data set 1 holds the
        // recorded months, and the summary shows the last one, month 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(control);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(control);
        assertEquals("0:61.00 1:63.50", points(control, 1));
        assertEquals("Month 2", text(control, R.id.month));
        assertEquals("63.50 Kg", text(control, R.id.weightForMonth));
        // 60.50 is the suggested curve's value at index 1.
        assertEquals("60.50 Kg", text(control, R.id.weightIMC));
        // Opened again: BMI 63.5 / 1.6² = 24.80, marker 11 * 10 - 8 = 102 px
        control = startActivity(control.getIntent());
        assertEquals("24.80", text(control, R.id.resultIMC));
        assertEquals(102, marker(control));
    }

    @Test
    public void summaryShowsTheLastRecordedMonthAfterASkippedOne() throws Exception {
        // The zero months are skipped, so the summary shows the last month with a weight, month 4.
        Activity control = controlWith(160, 60, false, 61, 0, 0, 64);
        assertEquals("Month 4", text(control, R.id.month));
        assertEquals("64.00 Kg", text(control, R.id.weightForMonth));
    }

    @Test
    public void unitSwitchConvertsWhatIsShownAndEntered() throws Exception {
        Activity control = controlWith(160, 60, false, 61, 63.5f);
        Dialog dialog = click(control.findViewById(R.id.wrapperDataView));
        ((Spinner) dialog.findViewById(R.id.metricGroup)).setSelection(1);
        ok(dialog);
        assertEquals("Height (in)", text(control, R.id.heightLabelTitle));
        assertEquals(160 * 0.393701f, Float.parseFloat(text(control, R.id.heightLabel)), 0.001);
        assertEquals("139.99 Lb", text(control, R.id.weightForMonth));
        assertEquals("133.38 Lb", text(control, R.id.weightIMC));
        assertEquals("0:132.28", points(control, 0).substring(0, 8));
        assertEquals("0:134.48 1:139.99", points(control, 1));

        control.findViewById(R.id.editWeights).performClick();
        Activity edit = startActivity(shadowOf(control).getNextStartedActivity());
        assertEquals("Month 1 (Lb)", text(edit, R.id.weightMonth1Label));
        // The edit field shows 134.48 to one decimal.
        assertEquals("134.5", text(edit, R.id.weightMonth1));
        view(edit, R.id.weightMonth1).setText("150");
        edit.findViewById(R.id.saveWeight).performClick();
        // 150 lb is stored in kilograms, 150 / 2.20462 ≈ 68.04.
        assertEquals(150 / 2.20462f, prefs().getFloat("weight_month_1", 0), 0.001);
    }

    @Test
    public void bmiLevelThresholdsPickTheSuggestedCurve() throws Exception {
        // Height 100 cm: the BMI is the weight. {weight, multiple pregnancy (1), level, month-9 gain}
        float[][] cases = {{17.99f, 0, 1, 14}, {18, 0, 2, 11.5f}, {24.99f, 0, 2, 11.5f}, {25, 0, 3, 9},
                {34.99f, 0, 3, 9}, {35, 0, 4, 16}, {20, 1, 4, 16}};
        // Each case follows the bands: below 18 is level 1, 18 up to 25 is level 2, 25 up to 35 is
        // level 3, and 35 or more is level 4. A multiple pregnancy gives level 4 even at a BMI of
        // 20. The level's month-9 gain is read at chart index 8.
        for (float[] c : cases) {
            Activity control = controlWith(100, c[0], c[1] == 1);
            // The weight is the assertion message, which names the case that fails.
            assertEquals(c[0] + "", (int) c[2], prefs().getInt("imcLevel", 0));
            ILineDataSet suggested = ((LineChart) control.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
            assertEquals(c[0] + "", c[0] + c[3], suggested.getEntryForIndex(8).getY(), 0.001);
        }
    }

    @Test
    public void updateDialogKeepsOpenOnEmptyOrNonNumericInput() throws Exception {
        // With nothing stored, the control shows a toast, hides the BMI row and leaves the chart
        // empty.
        Activity control = startActivity(new Intent(context, NewControlPesoActivity.class));
        assertEquals("Enter your data first", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, control.findViewById(R.id.wrapperIMC).getVisibility());
        assertNull(((LineChart) control.findViewById(R.id.chart)).getData());

        Dialog dialog = click(control.findViewById(R.id.editDataControl));
        pickDate(dialog.findViewById(R.id.iconCalendar), 1990, 2, 15);
        view(dialog, R.id.weightInitial).setText("60");
        ((Spinner) dialog.findViewById(R.id.multiplePregnantGroup)).setSelection(0);
        // An empty height and a non-numeric one are each refused: a toast is shown, the dialog
        // stays open and no height is saved.
        for (String height : new String[]{"", "1.6.0"}) {
            ShadowToast.reset();
            view(dialog, R.id.heightLabel).setText(height);
            ok(dialog);
            assertEquals("Fill in all the data", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            assertFalse(prefs().contains("height"));
            // the unit and multiple-pregnancy choices are kept anyway
            assertTrue(prefs().getBoolean("MultiplePregnancy", false));
        }
    }

    @Test
    public void fertileDaysForTwoDatesAndCycles() throws Exception {
        Activity fertile = openFromHome(R.id.menuFertile);
        assertTrue(fertile instanceof FertileDaysActivity);
        Dialog dialog = click(fertile.findViewById(R.id.editFertileDays));
        // OK on the empty dialog gives a toast and keeps the dialog open.
        ok(dialog);
        assertEquals("Favor ingresar Datos completos", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // 12 Feb 2024 + 30 days = 13 Mar 2024; fertile days 16..12 days before: 26 Feb .. 1 Mar (leap year)
        pickDate(dialog.findViewById(R.id.txtDate), 2024, 1, 12);
        view(dialog, R.id.durationCycle).setText("30");
        ok(dialog);
        // The date is stored as day-month-two-digit-year text and the cycle length as an int.
        assertEquals("12-Feb-24", prefs().getString("cycleDate", null));
        assertEquals(30, prefs().getInt("cycleTime", 0));
        String days = "26 February, 27 February, 28 February, 29 February, 1 March";
        assertEquals("Next cycle: 13 March 2024", text(fertile, R.id.newCycle));
        assertEquals(days, fertileDays(fertile));

        // Opened again it shows the stored data; 20 Dec 2024 + 26 = 15 Jan 2025: 30 Dec .. 3 Jan
        fertile = startActivity(new Intent(context, FertileDaysActivity.class));
        assertEquals(days, fertileDays(fertile));
        // The reopened dialog is prefilled with the stored cycle length.
        dialog = click(fertile.findViewById(R.id.wrapperData));
        assertEquals("30", text(dialog, R.id.durationCycle));
        // Month 11 is December, since months are zero-based.
        pickDate(dialog.findViewById(R.id.iconCalendar), 2024, 11, 20);
        view(dialog, R.id.durationCycle).setText("26");
        ok(dialog);
        assertEquals("Next cycle: 15 January 2025", text(fertile, R.id.newCycle));
        assertEquals("30 December, 31 December, 1 January, 2 January, 3 January", fertileDays(fertile));
        assertEquals("20-Dec-24", text(fertile, R.id.dateperiodo));
    }

    private static String fertileDays(Activity a) {
        int[][] ids = {{R.id.txtDay1, R.id.txtMont1}, {R.id.txtDay2, R.id.txtMont2}, {R.id.txtDay3, R.id.txtMont3},
                {R.id.txtDay4, R.id.txtMont4}, {R.id.txtDay5, R.id.txtMont5}};
        StringBuilder b = new StringBuilder();
        // Each of the five day and month label pairs becomes "day month". Every pair is preceded
        // by ", ", and substring(2) drops the first separator.
        for (int[] id : ids) b.append(", ").append(text(a, id[0])).append(' ').append(text(a, id[1]));
        return b.substring(2);
    }
}
