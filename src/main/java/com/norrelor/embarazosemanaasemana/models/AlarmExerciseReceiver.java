package com.norrelor.embarazosemanaasemana.models;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;

import java.util.Calendar;

/**
 * Schedules the user's reminders with AlarmManager and posts the reminder notification when one
 * fires. Each (alarm, day) pair is its own PendingIntent, told apart by a data uri built from the
 * alarm's creationDate and the day (0 unless weekly), so cancelAlarm finds what setAlarm scheduled.
 * repeat 1 fires weekly on day (0 = Sunday .. 6 = Saturday), 2 every 15 days, 3 monthly; the
 * latter two ignore day.
 */
public class AlarmExerciseReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "reminders";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        Alarm alarm = new Alarm();
        alarm.setCreationDate(intent.getLongExtra("creationDate", 0));
        alarm.setName(intent.getStringExtra("name"));
        alarm.setHour(intent.getIntExtra("hour", 0));
        alarm.setMinutes(intent.getIntExtra("minutes", 0));
        int repeat = intent.getIntExtra("repeat", 1);

        showNotification(context, alarm);

        // AlarmManager has no monthly interval, so a monthly alarm is a single alarm set again
        // for the same time next month each time it fires.
        if (repeat == 3) {
            Calendar next = Calendar.getInstance();
            next.set(Calendar.HOUR_OF_DAY, alarm.getHour());
            next.set(Calendar.MINUTE, alarm.getMinutes());
            next.set(Calendar.SECOND, 0);
            next.set(Calendar.MILLISECOND, 0);
            next.add(Calendar.MONTH, 1);
            getAlarmManager(context).set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), getPendingIntent(context, alarm, 0, repeat));
        }
    }

    public static void setAlarm(Context context, Alarm alarm, int day, int repeat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinutes());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        PendingIntent pendingIntent = getPendingIntent(context, alarm, day, repeat);
        AlarmManager alarmManager = getAlarmManager(context);

        if (repeat == 1) {
            // Calendar days run from 1 (Sunday), the stored days from 0.
            calendar.set(Calendar.DAY_OF_WEEK, day + 1);
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_YEAR, 7);
            }
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 7 * DAY, pendingIntent);
        } else {
            if (calendar.getTimeInMillis() <= now) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            if (repeat == 2) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 15 * DAY, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        }
    }

    public static void cancelAlarm(Context context, Alarm alarm, int day) {
        PendingIntent pendingIntent = getPendingIntent(context, alarm, day, alarm.getRepeat());
        getAlarmManager(context).cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The extras carry what onReceive needs to show the reminder and to set a monthly one again;
     * they are not part of the PendingIntent's identity, the data uri is.
     */
    private static PendingIntent getPendingIntent(Context context, Alarm alarm, int day, int repeat) {
        Intent intent = new Intent(context, AlarmExerciseReceiver.class)
                .setData(Uri.parse("alarm://" + alarm.getCreationDate() + "/" + (repeat == 1 ? day : 0)))
                .putExtra("creationDate", alarm.getCreationDate() == null ? 0L : alarm.getCreationDate())
                .putExtra("name", alarm.getName())
                .putExtra("hour", alarm.getHour())
                .putExtra("minutes", alarm.getMinutes())
                .putExtra("repeat", repeat);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void showNotification(Context context, Alarm alarm) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.nav_reminders), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_small)
                .setContentTitle(alarm.getName())
                .setContentText(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // One notification per alarm: a second firing of the same alarm replaces the first.
        notificationManager.notify(alarm.getCreationDate().hashCode(), builder.build());
    }
}
