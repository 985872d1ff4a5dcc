/*
 * Tests the reminders screen end to end: creating reminders in the editor the fab opens, listing
 * them, the AlarmManager alarms each one schedules, editing by tapping a row's name, weekday and
 * active toggles, swipe-to-delete, the notification when one fires, re-arming after boot, and
 * rotation. Results are read from two places: rows() reads the app's database on its disk
 * executor, and scheduled() reads the shadow alarm manager, filtered by the name extra.
 * openReminders must run first because it sets home and list. edit opens whatever activity home
 * started last, so a fab click or a row-name tap must come just before it.
 */
package com.norrelor.embarazosemanaasemana.fragments;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norrelor.embarazosemanaasemana.AppTest;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.NewBaseAlarm;
import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmFragmentTest extends AppTest {

    /**
     * Milliseconds in a day, 86,400,000; it is long, so products such as 7 * DAY and 15 * DAY are
     * computed in long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private android.app.Activity home;
    private RecyclerView list;

    /** Launcher, home, then the drawer's reminders item as a tap selects it. */
    private void openReminders() throws Exception {
        home = launch();
        ((NavigationView) home.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.nav_reminders, 0);
        settle();
        list = home.findViewById(R.id.recyclerView);
    }

    /** Fills the editor the fab or a row opened; repeat is the spinner position; days 0 = Sunday. */
    private NewBaseAlarm edit(String name, int hour, int minute, int repeat, int... days) throws Exception {
        // The editor is the activity home started last.
        NewBaseAlarm editor = startActivity(shadowOf(home).getNextStartedActivity());
        ((TextView) editor.findViewById(R.id.titleAlarm)).setText(name);
        TimePicker time = editor.findViewById(R.id.timeAlarm);
        time.setHour(hour);
        time.setMinute(minute);
        ((Spinner) editor.findViewById(R.id.spinner)).setSelection(repeat);
        // Index d of this array is weekday d, from 0 for Sunday to 6 for Saturday, so days 1 and 4
        // tap Monday and Thursday.
        int[] ids = {R.id.tvSunday, R.id.tvMonday, R.id.tvTuesday, R.id.tvWednesday, R.id.tvThursday, R.id.tvFriday, R.id.tvSaturday};
        for (int d : days) editor.findViewById(ids[d]).performClick();
        settle();
        editor.findViewById(R.id.saveAlarm).performClick();
        settle();
        return editor;
    }

    /** The editor closed: home comes back to the front and the list reloads. */
    private void back() throws Exception {
        // Calling the fragment's onResume directly makes the list reload as it would when home
        // comes back to the front.
        AlarmFragment.getInstance().onResume();
        settle();
        // Settled twice, so work posted during the first pass also runs before the list is read.
        settle();
    }

    private RecyclerView.ViewHolder row(int i) {
        // A fixed 1080 by 1920 layout makes the RecyclerView bind its rows; without a layout the
        // view-holder lookup finds nothing.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i);
    }

    private List<Alarm> rows() throws Exception {
        // The query runs on the app's own disk executor, and get() blocks until it returns, so the
        // result reflects every write queued before it.
        FutureTask<List<Alarm>> task = new FutureTask<>(() -> AppDatabase.getInstance(context).getAlarmDao().getAllAlarm());
        AppExecutors.getInstance().diskIO().execute(task);
        return task.get();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms scheduled for the reminder with this name, in trigger order. */
    private List<ScheduledAlarm> scheduled(String name) {
        List<ScheduledAlarm> out = new ArrayList<>();
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) {
            // An alarm counts only if the intent saved in its PendingIntent has a name extra equal
            // to this name; alarms of other reminders are skipped.
            if (name.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("name"))) out.add(a);
        }
        Collections.sort(out);
        return out;
    }

    /** Asserts an alarm at hour:minute, within (from, to] days from now, repeating every interval; returns its weekday. */
    private int assertNext(ScheduledAlarm a, int hour, int minute, int from, int to, long interval) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(a.getTriggerAtMs());
        // The delay is measured from the current wall clock; (0, 1] means within the next 24 h,
        // and (28, 32] means about a month ahead.
        long ahead = a.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > from * DAY && ahead <= to * DAY);
        // Compared as minutes of the day, so 8:30 must give 510.
        assertEquals(hour * 60 + minute, c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE));
        // An interval of 0 marks a one-shot alarm; a repeating one carries its period, such as 7 *
        // DAY.
        assertEquals(interval, a.getIntervalMs());
        return c.get(Calendar.DAY_OF_WEEK);
    }

    /** Asserts the weekly reminder's alarms: 8:30 on these weekdays, every week. */
    private void assertWeekly(Integer... weekdays) {
        Set<Integer> days = new HashSet<>();
        for (ScheduledAlarm a : scheduled("Vitamins")) days.add(assertNext(a, 8, 30, 0, 7, 7 * DAY));
        // The set must match exactly, so a missing weekday or an extra one fails.
        assertEquals(new HashSet<>(Arrays.asList(weekdays)), days);
    }

    private void toggle(int row, int id) throws Exception {
        // The row is an adapter position; the id picks the name (which opens the editor), a
        // weekday toggle or the active switch inside that row.
        row(row).itemView.findViewById(id).performClick();
        settle();
        settle();
    }

    /** Reboot: the scheduled alarms are gone and BOOT_COMPLETED is broadcast. */
    private void reboot() throws Exception {
        // Cancelling every alarm first makes the boot handler rebuild the schedule from the stored
        // reminders alone.
        for (ScheduledAlarm a : alarms().getScheduledAlarms()) ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    @Test
    public void remindersAreCreatedListedScheduledEditedSwipedAndNotify() throws Exception {
        openReminders();
        home.findViewById(R.id.fab).performClick();
        // Repeat position 0 with Monday and Thursday gives one weekly alarm per picked weekday.
        edit("Vitamins", 8, 30, 0, 1, 4);
        home.findViewById(R.id.fab).performClick();
        // Repeat position 2 with no weekday is accepted and gives one one-shot alarm within the
        // next day.
        edit("Checkup", 10, 15, 2);
        back();
        assertEquals(2, list.getAdapter().getItemCount());
        assertWeekly(Calendar.MONDAY, Calendar.THURSDAY);
        assertNext(scheduled("Checkup").get(0), 10, 15, 0, 1, 0);

        toggle(1, R.id.tvName);
        // Renaming through the editor updates the same row: still two rows, and three alarms in
        // all, two weekly and one one-shot.
        edit("Scan", 11, 0, 2);
        back();
        assertEquals(2, rows().size());
        assertEquals("Scan", rows().get(1).getName());
        assertEquals(3, alarms().getScheduledAlarms().size());
        ScheduledAlarm monthly = scheduled("Scan").get(0);
        assertNext(monthly, 11, 0, 0, 1, 0);

        // Firing the one-shot posts a notification titled with the reminder's name and schedules
        // the next one 28 to 32 days later, still as a one-shot.
        alarms().fireAlarm(monthly);
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals("Scan", shadowOf(posted.get(0)).getContentTitle());
        assertNext(scheduled("Scan").get(0), 11, 0, 28, 32, 0);

        // Row 0 is the weekly reminder; after the swipe and confirmation it leaves the list and
        // its alarms are cancelled.
        swipe(row(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, scheduled("Vitamins").size());
    }

    @Test
    public void dayTogglesAndSwitchesScheduleAndBootRearmsOnlyActiveReminders() throws Exception {
        openReminders();
        home.findViewById(R.id.fab).performClick();
        edit("Vitamins", 8, 30, 0, 1, 4);
        home.findViewById(R.id.fab).performClick();
        edit("Pills", 21, 0, 1);
        back();
        // Repeat position 1 gives a single alarm repeating every 15 days.
        assertNext(scheduled("Pills").get(0), 21, 0, 0, 1, 15 * DAY);

        // Turning Monday off and Saturday on for row 0 moves its alarms to Thursday and Saturday
        // without the editor.
        toggle(0, R.id.tvMonday);
        toggle(0, R.id.tvSaturday);
        assertWeekly(Calendar.THURSDAY, Calendar.SATURDAY);
        // Switching a reminder off cancels its alarm.
        toggle(1, R.id.switchActivated);
        assertEquals(0, scheduled("Pills").size());

        // After boot only the active reminder is re-armed.
        reboot();
        assertWeekly(Calendar.THURSDAY, Calendar.SATURDAY);
        assertEquals(0, scheduled("Pills").size());
        toggle(1, R.id.switchActivated);
        // Switching it back on stores active as 1 and schedules its alarm again.
        assertEquals(1, rows().get(1).getActive());
        assertEquals(1, scheduled("Pills").size());

        // Made weekly, it keeps only the picked weekday.
        toggle(1, R.id.tvName);
        edit("Pills", 21, 0, 0, 5);
        back();
        // Weekdays are stored as a string of indexes, so Friday alone is "5".
        assertEquals("5", rows().get(1).getDays());
        reboot();
        assertEquals(1, scheduled("Pills").size());

        // Made every 15 days, its weekday alarms go.
        toggle(0, R.id.tvName);
        edit("Vitamins", 8, 30, 1);
        back();
        assertEquals(1, scheduled("Vitamins").size());
    }

    @Test
    public void theListOutlivesARotation() throws Exception {
        openReminders();
        home.findViewById(R.id.fab).performClick();
        edit("Vitamins", 8, 30, 0, 1);
        // Recreating the activity stands for a rotation; list must be looked up again in the new
        // activity.
        home = controller(home).recreate().get();
        settle();
        list = home.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void aReminderWithoutNameOrWeekdayIsNotSaved() throws Exception {
        openReminders();
        home.findViewById(R.id.fab).performClick();
        // The editor stays open when the name is empty and shows a toast.
        assertFalse(edit("", 8, 0, 0, 1).isFinishing());
        assertEquals(context.getString(R.string.title_new_alarm_empty), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.fab).performClick();
        // A weekly reminder with no weekday picked is refused in the same way.
        assertFalse(edit("Vitamins", 8, 0, 0).isFinishing());
        assertEquals(context.getString(R.string.title_days_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows().size());
        // Neither refused reminder reaches the database or the alarm manager.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    private void swipe(RecyclerView.ViewHolder holder) {
        // Touches start 10 px below the row's top, so the drag stays on that row.
        float y = holder.itemView.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, y, 0));
        // Drags left from x 1000 to x 50 in 50 px steps, 19 moves each 10 ms apart.
        for (int x = 950; x >= 50; x -= 50) {
            t += 10;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, y, 0));
        // Two seconds of idling let the swipe finish and the confirmation dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
