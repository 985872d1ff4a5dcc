/*
 * Tests the pregnancy reminder against Robolectric shadows of the alarm, notification and package
 * managers. The first test follows the full path: the home screen schedules a weekly alarm, firing
 * the alarm posts notification 1, and turning the settings switch off cancels the alarm and
 * disables the boot receiver. The second sends boot broadcasts under different due dates and
 * checks the alarm and the receiver state. The third starts the notification service and checks
 * that its foreground notification has a registered channel and that notification 1 remains after
 * the service and the widget are done.
 */
package com.norrelor.embarazosemanaasemana.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.SettingsTest;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen arms the weekly alarm from the due date while the "week_alert" switch is on.
 * Robolectric delivers broadcasts to disabled manifest receivers too, so for the boot receiver
 * only its state is checked.
 */
public class NotificationPublisherTest extends SettingsTest {

    /**
     * Both tests compare this receiver's enabled state after each step.
     */
    private final ComponentName bootReceiver = new ComponentName(context, NotificationBootReceiver.class);
    /**
     * Shadow of the real AlarmManager service, so alarms the app schedules can be inspected and
     * fired.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Test
    public void homeArmsTheWeeklyAlarmWhoseBroadcastPostsTheReminderAndTheSwitchCancelsIt() throws Exception {
        // 100 days out is 14 weeks and 2 days, and the trigger expected below is 2 days ahead at
        // 10:00.
        dueIn(100);
        HomeActivity home = (HomeActivity) launch();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 7 days of 86,400,000 ms each is 604,800,000 ms, a weekly repeat.
        assertEquals(7 * 24 * 3600 * 1000L, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 2);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        // Whole minutes are compared because the seconds and milliseconds of the calendar are left
        // as they were when this test built it. These differ from the moment the app computed its
        // own time.
        assertEquals(at.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
        // Arming the alarm also enables the boot receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));

        alarms.fireAlarm(alarm);
        // Lets the broadcast the alarm sent reach its receiver before the notification is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals(context.getString(R.string.notification_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_subject), n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the reminder opens the home screen.
        assertEquals(HomeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Turns the switch off, leaves settings, and restarts the home screen so it sees the new
        // value as it resumes.
        PreferenceFragment prefs = openSettings(home);
        tap(prefs, "week_alert");
        prefs.getActivity().onBackPressed();
        controller(prefs.getActivity()).pause().stop().destroy();
        controller(home).restart().start().resume();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    @Test
    public void bootAfterTheDueWeekKeepsThingsAndWithoutADateCancels() throws Exception {
        // The receiver starts in the manifest's default state, before any test code touches it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
        // With a due date of today, a boot schedules nothing, but the receiver keeps its enabled
        // state.
        dueIn(0);
        // As an earlier setAlarm leaves it.
        context.getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        boot();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));

        dueIn(100);
        boot();
        assertNotNull(alarms.peekNextScheduledAlarm());
        // An empty due date counts as no date at all: boot then cancels the alarm and disables the
        // receiver.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("dueDate", "").commit();
        boot();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(bootReceiver));
    }

    private void boot() {
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is handled on the main looper, so it must run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theServicesReminderHasAChannelAndOutlivesItAndTheWidgetService() {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        // The service's worker looper is paused so the work queued by startCommand waits. This
        // lets the foreground notification be checked first.
        Looper worker = ReflectionHelpers.getField(service.get(), "mServiceLooper");
        shadowOf(worker).pause();
        service.startCommand(0, 1);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The foreground notification's channel must already be registered with the manager.
        assertNotNull(manager.getNotificationChannel(shadowOf(service.get()).getLastForegroundNotification().getChannelId()));
        // Runs the queued work, which posts notification 1.
        shadowOf(worker).idle();
        // The system takes the foreground notification away when the service stops.
        service.get().stopForeground(true);
        assertEquals(context.getString(R.string.notification_title), shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
        // Placing and drawing a widget must not replace notification 1.
        widget(placeWidget());
        assertEquals(context.getString(R.string.notification_title), shadowOf(manager).getNotification(1).extras.getString(Notification.EXTRA_TITLE));
    }
}
