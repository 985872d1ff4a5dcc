/*
 * Robolectric tests that drive the exercise library's screens through their own views and dialogs,
 * then check what is shown, stored in preferences or the local database, scheduled with
 * AlarmManager, or written to Firebase. Small helpers read a TextView, type into a dialog field,
 * pick a date in the latest DatePickerDialog, and drain the main looper where a click only posts
 * its effect. Payment screens are built with the setters a subclass would call. The reminder list
 * is hosted in a plain AppCompatActivity, and reminder tests pause and resume that host so the
 * list reloads what NewBaseAlarm saved.
 */
package com.fentaza.exercises;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaza.exercises.adapter.RecyclerAlarmsAdapter;
import com.fentaza.exercises.base.BaseMyBodyActivity;
import com.fentaza.exercises.base.BasePaymentsActivity;
import com.fentaza.exercises.base.BaseWeightControlActivity;
import com.fentaza.exercises.base.NewBaseAlarm;
import com.fentaza.exercises.database.FirebaseManagerLib;
import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.fragments.AlarmFragment;
import com.fentaza.exercises.model.AlarmPreference;
import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.exercises.objects.PreferenceExerciseManager;
import com.fentaza.exercises.objects.Routine;
import com.fentaza.exercises.objects.Utils;
import com.fentaza.fentaza_exercises_lib.R;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.github.mikephil.charting.charts.LineChart;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;
import com.norrelor.embarazosemanaasemana.activities.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exercise library's screens, each started as its caller would start it (no app tile leads to them). */
public class ExercisesLibraryTest extends AppTest {

    /** The connectivity checks the screens run in the background end before the main looper runs. */
    @Before
    public void runBackgroundWorkInline() {
        // Every AsyncTask started from here on runs its background part at once on the calling
        // thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /**
     * Closing a dialog from a button can go through posted messages, so the main looper is drained
     * before isShowing is read.
     */
    private static void assertClosed(Dialog d) {
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    /**
     * Month is zero-based as in DatePicker, so 0 is January. The positive button fires the
     * dialog's date listener, and idling lets whatever it posts run before the caller checks the
     * dialog fields.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the caller's subclass, which sets these before onCreate (a signed-out start needs the sign-in class). */
    private BasePaymentsActivity startPayments() {
        ActivityController<BasePaymentsActivity> c = Robolectric.buildActivity(BasePaymentsActivity.class,
                new Intent(context, BasePaymentsActivity.class));
        // The setters go on the controller's instance before setup(), which then runs onCreate
        // through onResume; calling setup first would create the screen without these classes.
        c.get().setSignInClass(LoginActivity.class);
        c.get().setHomeClass(HomeActivity.class);
        c.get().setProductSkuPublicity("365_days_premium");
        return c.setup().get();
    }

    /** No library activity hosts the reminder list: a plain activity adds it, as a caller would. */
    private static AlarmFragment hostAlarms(ActivityController<AppCompatActivity> host) {
        AlarmFragment f = AlarmFragment.newInstance("Exercise");
        // commitNow attaches the fragment and creates its view before returning, so getView() is
        // usable right away.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static View firstRow(AlarmFragment f) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // A RecyclerView lays out no rows until it is measured and laid out; without these calls
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void bodyDataEditedShowsBmiBodyFatAndWeightRange() throws Exception {
        BaseMyBodyActivity a = Robolectric.buildActivity(BaseMyBodyActivity.class,
                new Intent(context, BaseMyBodyActivity.class)).setup().get();
        // Nothing is stored yet, so the BMI field starts at 0.
        assertEquals("0", text(a, R.id.resultIMC));
        shadowOf(a).clickMenuItem(R.id.edit);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.genderFemale).performClick();
        type(d, R.id.heightEditText, "165");
        // Gender and height alone are not enough: the save is refused with a toast and the dialog
        // stays open.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(a.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        d.findViewById(R.id.wrapperBirthday).performClick();
        // January 1 thirty years back has always passed in the current year, so the age shown is
        // 30 on any run date.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) - 30, 0, 1);
        type(d, R.id.weightEditText, "60");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertClosed(d);
        // 60 / 1.65² = 60 / 2.7225 = 22.04, shown as 22.0; the other fields use a decimal comma
        // and a unit suffix.
        assertEquals("22.0", text(a, R.id.resultIMC));
        assertEquals("165,0 Cm", text(a, R.id.heightView));
        assertEquals("60,0 Kg", text(a, R.id.weightView));
        assertEquals("30", text(a, R.id.ageView));
        assertEquals("56,7 Kg", text(a, R.id.idealWeight));
        // The range matches BMI 18.5 and 25 at this height: 18.5 × 2.7225 = 50.37 and 25 × 2.7225
        // = 68.06.
        assertEquals("50,4 Kg", text(a, R.id.minimoWeight));
        assertEquals("68,1 Kg", text(a, R.id.maximoWeight));
        assertEquals("26,5 %", text(a, R.id.tasaGordura));
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The saved weight is also stored as today's entry, keyed by the date in yyyy-MM-dd.
        assertEquals(60f, DataBaseManagerLocal.getDataBaseLocal().getWeightByDate(today).getWeight(), 0.01);
    }

    @Test
    public void weightsAddedEditedAndDeletedWithAGoalLine() throws Exception {
        String uid = "user1";
        // A stored user id makes the screen write weights to Firestore under that id, which the
        // end of this test reads back.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("firebaseUserId", uid).commit();
        online();
        BaseWeightControlActivity a = Robolectric.buildActivity(BaseWeightControlActivity.class,
                new Intent(context, BaseWeightControlActivity.class)).setup().get();
        LineChart chart = a.findViewById(R.id.chart);
        assertNull(chart.getData());

        a.findViewById(R.id.addProgress).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unlike the body dialog, an empty weight is reported in the dialog's own error field, not
        // a toast.
        assertEquals(a.getString(R.string.message_empty), ((TextView) d.findViewById(R.id.error)).getText().toString());
        type(d, R.id.weightEditText, "70,5");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(d.isShowing());

        a.findViewById(R.id.addProgress).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wrapperWeightDialogDate).performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // The second weight is dated yesterday, before today's first entry.
        pickDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        type(d, R.id.weightEditText, "71");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        // The current weight is today's 70,5 even though 71 was added later, so the latest date
        // wins, not the latest insert.
        assertEquals("70,5 Kg", text(a, R.id.currentWeight));

        a.findViewById(R.id.editProgress).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Editing opens today's entry with its weight prefilled.
        assertEquals("70,5", ((EditText) d.findViewById(R.id.weightEditText)).getText().toString());
        type(d, R.id.weightEditText, "69,8");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("69,8 Kg", text(a, R.id.currentWeight));
        // Dataset 0 is ordered by date, so index 1 is today and index 0 yesterday.
        assertEquals(69.8f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01);

        a.findViewById(R.id.deleteProgress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DataBaseManagerLocal.getDataBaseLocal().getProgress().size());
        // With today's entry gone, yesterday's 71 becomes the current weight.
        assertEquals("71,0 Kg", text(a, R.id.currentWeight));

        a.findViewById(R.id.edit_meta).performClick();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        type(d, R.id.weightEditText, "65");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("65,0 Kg", text(a, R.id.goalWeight));
        // The difference is current minus goal: 71.0 − 65.0 = 6.0.
        assertEquals("6,0 Kg", text(a, R.id.differenceWeight));
        // Dataset 1 holds the goal line.
        assertEquals(65f, chart.getData().getDataSetByIndex(1).getEntryForIndex(0).getY(), 0.01);

        // Pending Firestore work runs before the collection is read back.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> synced = new ArrayList<>();
        for (DocumentSnapshot doc : FirebaseFirestore.getInstance().collection("usuarios").document(uid)
                .collection("pesos").get().getResult()) {
            synced.add(doc.getId() + "=" + doc.get("weight"));
        }
        // Each weight is a document named by its date; today's was deleted, so only yesterday's
        // 71.0 remains.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()) + "=71.0"), synced);
    }

    @Test
    public void removeAdsAfterSignInEndsUnpaidWithoutBilling() throws Exception {
        BasePaymentsActivity a = startPayments();
        // Started with no signed-in user, the screen first opens the sign-in class set in
        // startPayments.
        Intent signIn = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // Cancelling the sign-in closes the payment screen.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());

        a = startPayments();
        signIn = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, null);
        // After a successful sign-in the screen ends without opening anything else, leaving the
        // user unpaid with ads still on.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new PreferenceExerciseManager(context).getPremium());
        assertTrue(((FentazaBaseApp) context).getShowPublicity());
    }

    @Test
    public void reminderCreatedSwitchedOffAndDeleted() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AlarmFragment f = hostAlarms(host);
        // The empty-state card shows while no reminder is stored.
        View empty = f.getView().findViewById(R.id.cardEmptyAlarm);
        assertEquals(View.VISIBLE, empty.getVisibility());
        f.getView().findViewById(R.id.fab).performClick();
        // The fab starts NewBaseAlarm; the test builds that activity from the started intent so it
        // gets the same extras.
        NewBaseAlarm n = Robolectric.buildActivity(NewBaseAlarm.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        ((EditText) n.findViewById(R.id.titleAlarm)).setText("Stretch");
        n.findViewById(R.id.saveAlarm).performClick();
        // Saving with a title but no day picked is refused with a toast.
        assertEquals(n.getString(R.string.title_days_empty), ShadowToast.getTextOfLatestToast());
        n.findViewById(R.id.tvMonday).performClick();
        n.findViewById(R.id.saveAlarm).performClick();
        assertTrue(n.isFinishing());
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.getNextScheduledAlarm().getTriggerAtMs());
        // One alarm per picked day is set, and its trigger time falls on a Monday.
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));

        // Pausing and resuming the host makes the list reload what NewBaseAlarm saved, which hides
        // the empty card.
        host.pause().resume();
        assertEquals(View.GONE, empty.getVisibility());
        View row = firstRow(f);
        assertEquals("Stretch", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        ((Switch) row.findViewById(R.id.switchActivated)).setChecked(false);
        // Switching off cancels the scheduled alarm and stores activated as 0.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, new AlarmPreference(context).getAlarms().get(0).isActivated());
        row.findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new AlarmPreference(context).getAlarms().isEmpty());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void aMonthlyReminderIsSwitchedOffAndOnAndDeletedUnderTheDayItIsSetFor() throws Exception {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AlarmFragment f = hostAlarms(host);
        f.getView().findViewById(R.id.fab).performClick();
        NewBaseAlarm n = Robolectric.buildActivity(NewBaseAlarm.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        ((EditText) n.findViewById(R.id.titleAlarm)).setText("Walk");
        ((Spinner) n.findViewById(R.id.spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // No weekday is picked, yet the save goes through and one alarm is set.
        n.findViewById(R.id.saveAlarm).performClick();
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());

        host.pause().resume();
        Switch active = firstRow(f).findViewById(R.id.switchActivated);
        active.setChecked(false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Switching back on stores activated as 1 and schedules the alarm again.
        active.setChecked(true);
        assertEquals(1, new AlarmPreference(context).getAlarms().get(0).isActivated());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Deleting after turning it back on also cancels its alarm.
        firstRow(f).findViewById(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aScrolledOrShiftedRowActsOnTheReminderItShows() throws Exception {
        AlarmPreference prefs = new AlarmPreference(context);
        // Twelve reminders, of which only R1 is active.
        for (int i = 1; i <= 12; i++) {
            AlarmExercise alarm = new AlarmExercise(i, "R" + i, 7, 30);
            alarm.setActivated(i == 1 ? 1 : 0);
            prefs.addAlarm(alarm, 0);
        }
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        RecyclerView list = hostAlarms(host).getView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        // A 300-pixel-high list binds only a few rows, so scrolling by 5000 makes the list recycle
        // rows and rebind them to other reminders.
        list.layout(0, 0, 1000, 300);
        list.scrollBy(0, 5000);
        // Rebinding must not change stored state: R1 is still active after the scroll.
        assertEquals(1, prefs.getAlarms().get(0).isActivated());

        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        ((RecyclerAlarmsAdapter) list.getAdapter()).restoreItem(new AlarmExercise(13, "R13", 8, 0), 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 300);
        // The row now at layout position 1 shows R1, and tapping its name must open the edit
        // screen for R1, not for R2, which sat there before the insert.
        list.findViewHolderForLayoutPosition(1).itemView.findViewById(R.id.tvName).performClick();
        assertEquals("R1", shadowOf(host.get()).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void routineAssetsAreReadWithTheirImageAndExercises() throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(context.getAssets().open("en-routines.xml"), null);
        // The routine index gives each routine's title and the drawable name of its card image.
        Routine basic = new ReadXmlFile().readAllRoutines(parser).get(0);
        assertEquals("Basic", basic.getTitle());
        assertEquals("routine_card", basic.getStrImg());
        Routine routine = new Utils(context, context.getResources()).initRoutine("en-routine1.xml", "Basic", 15);
        // initRoutine reads the exercises of one routine file; index 1 is its second exercise.
        assertEquals("Pelvic tilt", routine.getExercises().get(1).getTitulo());
    }

    @Test
    public void bodyDataInPoundsAndInchesIsKeptInKgAndCmAndCancelUndoesUnitSwitch() throws Exception {
        BaseMyBodyActivity a = Robolectric.buildActivity(BaseMyBodyActivity.class,
                new Intent(context, BaseMyBodyActivity.class)).setup().get();
        shadowOf(a).clickMenuItem(R.id.edit);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // lb_in switches the dialog to pounds and inches before any value is typed.
        d.findViewById(R.id.lb_in).performClick();
        d.findViewById(R.id.genderMale).performClick();
        type(d, R.id.heightEditText, "65");
        type(d, R.id.weightEditText, "150");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertClosed(d);
        PreferenceExerciseManager p = new PreferenceExerciseManager(context);
        assertEquals(165.1f, p.getHeight(), 0.01);
        // Stored in kg and cm: 65 in × 2.54 = 165.1 cm and 150 lb × 0.45359 = 68.04 kg.
        assertEquals(68.04f, p.getWeight(), 0.01);
        // 68.04 / 1.651² = 68.04 / 2.7258 = 24.96, shown as 25.0.
        assertEquals("25.0", text(a, R.id.resultIMC));
        assertEquals("65,0 In.", text(a, R.id.heightView));
        assertEquals("150,0 Lb", text(a, R.id.weightView));
        assertEquals("135,9 Lb", text(a, R.id.idealWeight));
        // Weights are shown back in pounds; 25 × 2.7258 = 68.15 kg is 150.2 lb.
        assertEquals("150,2 Lb", text(a, R.id.maximoWeight));
        // No birthday is entered in this run, and body fat then shows a dash.
        assertEquals("-", text(a, R.id.tasaGordura));

        shadowOf(a).clickMenuItem(R.id.edit);
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.kg_cm).performClick();
        assertEquals("165,1", ((EditText) d.findViewById(R.id.heightEditText)).getText().toString());
        // Switching to kg and cm converts the typed fields, with 68.04 rounded to one decimal as
        // 68,0.
        assertEquals("68,0", ((EditText) d.findViewById(R.id.weightEditText)).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel keeps the saved unit: both the screen and the preference stay on pounds.
        assertFalse(a.isKg);
        assertFalse(p.isKG());
    }

    @Test
    public void weightTypedInPoundsIsStoredInKgAndAnOfflineDeleteOnlyHidesIt() throws Exception {
        BaseWeightControlActivity a = Robolectric.buildActivity(BaseWeightControlActivity.class,
                new Intent(context, BaseWeightControlActivity.class)).setup().get();
        a.findViewById(R.id.addProgress).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.findViewById(R.id.wrapperWeightDialog).performClick();
        PopupMenu units = ShadowPopupMenu.getLatestPopupMenu();
        // The unit popup's listener is called directly with the lb item, as a tap on it would.
        shadowOf(units).getOnMenuItemClickListener().onMenuItemClick(units.getMenu().findItem(R.id.lb));
        type(d, R.id.weightEditText, "154,3");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 154.3 lb × 0.45359 = 69.99 kg is what is stored, while the screen keeps showing pounds.
        assertEquals(69.99f, DataBaseManagerLocal.getDataBaseLocal().getProgress().get(0).getWeight(), 0.01);
        assertEquals("154,3 Lb", text(a, R.id.currentWeight));
        // Picking lb in the weight dialog also sets the saved unit preference to pounds.
        assertFalse(new PreferenceExerciseManager(context).isKG());

        a.findViewById(R.id.deleteProgress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataBaseManagerLocal.getDataBaseLocal().getProgress().isEmpty());
        // In this test no user id is stored and online() is not called; the entry leaves the
        // progress list but stays once in the pending-delete list.
        assertEquals(1, DataBaseManagerLocal.getDataBaseLocal().getWeightPendingDelete().size());
        // With no entry left, the delete button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.deleteProgress).getVisibility());
    }

    @Test
    public void cloudPurchaseValidationGrantsOrRevokesTheYearWithoutAds() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("firebaseUserId", "u1").commit();
        FirebaseManagerLib.initializeInstance(context);
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("purchaseDate", "2020-03-01 10:00:00.000");
        purchase.put("purchaseValidated", true);
        // The purchase is written under user_data/u1 to match the stored user id before
        // validatePurchase runs.
        DatabaseReference node = FirebaseDatabase.getInstance().getReference().child("user_data").child("u1").child("purchase");
        node.setValue(purchase, (e, r) -> { });
        FirebaseManagerLib.validatePurchase();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("noAdsYear", false));
        // The expiration is the purchase time plus one year; GregorianCalendar months are
        // zero-based, so 2 is March.
        assertEquals(new GregorianCalendar(2021, 2, 1, 10, 0).getTimeInMillis(), prefs.getLong("expirationNoAdsYear", 0));
        assertFalse(((FentazaBaseApp) context).getShowPublicity());

        BasePaymentsActivity a = startPayments();
        // With the year already granted, the payment screen opens with a dialog whose positive
        // button closes the screen.
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        purchase.put("purchaseValidated", false);
        node.setValue(purchase, (e, r) -> { });
        FirebaseManagerLib.validatePurchase();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the purchase is no longer validated, both keys are removed rather than set to
        // false.
        assertFalse(prefs.contains("noAdsYear"));
        assertFalse(prefs.contains("expirationNoAdsYear"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reminderEditKeepsItsDaysFiresANotificationAndIsLockedWhenOff() throws Exception {
        AlarmExercise alarm = new AlarmExercise(1, "Stretch", 7, 30);
        // Days are stored as numbers; this reminder starts with day 1, and tapping Wednesday adds
        // 3.
        alarm.getDays().add(1);
        new AlarmPreference(context).addAlarm(alarm, 0);
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AlarmFragment f = hostAlarms(host);
        // Tapping a row's name opens NewBaseAlarm to edit that reminder.
        firstRow(f).findViewById(R.id.tvName).performClick();
        NewBaseAlarm n = Robolectric.buildActivity(NewBaseAlarm.class, shadowOf(host.get()).getNextStartedActivity()).setup().get();
        n.findViewById(R.id.tvWednesday).performClick();
        n.findViewById(R.id.saveAlarm).performClick();
        assertEquals(Arrays.asList(1, 3), new AlarmPreference(context).getAlarms().get(0).getDays());
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // Two days give two scheduled alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Sending the next alarm's PendingIntent fires it as AlarmManager would; the resulting
        // notification carries the reminder's title and a small icon.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Stretch", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.getSmallIcon());

        host.pause().resume();
        View row = firstRow(f);
        ((Switch) row.findViewById(R.id.switchActivated)).setChecked(false);
        // While the reminder is off its day chips are locked: a tap shows the alarmDisable toast
        // and leaves the days as they were.
        row.findViewById(R.id.tvFriday).performClick();
        assertEquals(context.getString(R.string.alarmDisable), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(1, 3), new AlarmPreference(context).getAlarms().get(0).getDays());
    }
}
