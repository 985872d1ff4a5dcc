/*
 * Schedules a weekly repeating reminder from a due date and posts the reminder notification when
 * the alarm fires. setAlarm turns the day count from Utils into an RTC_WAKEUP repeating alarm at
 * 10:00 and enables NotificationBootReceiver. cancelAlarm cancels an equal PendingIntent and
 * disables that receiver. onReceive only calls sendNotification, which builds a notification that
 * opens HomeActivity, with the compat builder before Android 8 and a channel-based builder from
 * Android 8 on. alarmMgr and alarmIntent are cached on the instance between setAlarm and
 * cancelAlarm.
 */
package com.norrelor.embarazosemanaasemana.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;
import com.norrelor.embarazosemanaasemana.helpers.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class NotificationPublisher extends WakefulBroadcastReceiver {
    /**
     * Every post reuses ID 1, so a new reminder replaces the previous one instead of stacking.
     * NotificationService posts under the same ID, so the two share one slot.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Null on an instance that has not run setAlarm, which is why cancelAlarm rebuilds both before
     * cancelling.
     */
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        sendNotification(context);
    }

    public void setAlarm(Context context, String dueDate) {
        // A positive count schedules the alarm and -1 cancels it. Zero and any other negative
        // leave whatever alarm already exists untouched.
        int daysFromNow = Utils.getDaysToNextWeekDueDate(dueDate);
        if(daysFromNow > 0) {
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent eventIntent = new Intent(context, NotificationPublisher.class);
            // Request code 0 with the same explicit intent means a later setAlarm updates this
            // PendingIntent and replaces the earlier alarm rather than adding a second one.
            alarmIntent = PendingIntent.getBroadcast(context, 0, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Uses the default time zone. With daysFromNow 3 on Monday at 15:42:17, the first
            // trigger is Thursday at 10:00:17, because seconds and milliseconds are not cleared
            // and carry over from now.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DAY_OF_MONTH, daysFromNow);
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 0);

            // Seven days in milliseconds, 604,800,000.
            long interval = 7 * 24 * 60 * 60 * 1000L;
            // From API 19 on, setRepeating alarms are inexact, so the system may deliver each one
            // somewhat after the 10:00 mark.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, alarmIntent);

            // Enable NotificationBootReceiver so the alarm is restored when the device is rebooted.
            ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
            PackageManager pm = context.getPackageManager();
            // DONT_KILL_APP stops the package manager from killing the app process when the
            // component state changes.
            pm.setComponentEnabledSetting(receiver,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else if(daysFromNow == -1){
            // Cancels any alarm that is still scheduled for a date the count marks with -1.
            cancelAlarm(context);
        }
    }

    public void cancelAlarm(Context context) {
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        } else {
            // Builds a PendingIntent with the same component and request code as setAlarm, so it
            // matches and cancels an alarm set from another instance.
            alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent eventIntent = new Intent(context, NotificationPublisher.class);
            alarmIntent = PendingIntent.getBroadcast(context, 0, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmMgr.cancel(alarmIntent);
        }

        // Disable NotificationBootReceiver so that it doesn't restore the
        // alarm when the device is rebooted.
        ComponentName receiver = new ComponentName(context, NotificationBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // The receiver is disabled even when no alarm was ever set.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Shows the reminder and does nothing else; the repeating alarm stays scheduled until
     * cancelAlarm runs.
     */
    private void sendNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context, HomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = context.getResources();

        // Notification channels only exist from Android 8 (O), so older versions build without a
        // channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setTicker(context.getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent).setNumber(0)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); //PATTERN Vibration
            builder.setContentTitle(res.getString(R.string.notification_title));
            // BigTextStyle shows the full subject when the notification is expanded, and the same
            // text is the collapsed content text.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(res.getString(R.string.notification_subject));
            builder.setStyle(style);
            builder.setContentText(res.getString(R.string.notification_subject));
            Notification notification = builder.build();
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            // Same channel id as NotificationService. Creating a channel that already exists does
            // not reset the settings the user has chosen for it.
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Keeps the reminder from adding a badge to the launcher icon.
            channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setContentTitle(res.getString(R.string.notification_title))
                    .setContentText(res.getString(R.string.notification_subject))
                    .setTicker(context.getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setNumber(0)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); //PATTERN Vibration
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
