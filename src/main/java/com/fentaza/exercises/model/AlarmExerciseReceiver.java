package com.fentaza.exercises.model;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fentaza.exercises.objects.AlarmExercise;
import com.fentaza.fentaza_exercises_lib.R;

import java.util.Calendar;

/**
 * Schedules the exercise reminders with AlarmManager, one repeating alarm per alarm and day, and
 * posts the reminder notification when one fires. The host app declares this receiver in its
 * manifest.
 */
public class AlarmExerciseReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "exercise_alarms";
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.alarm_exercise_receiver_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(intent.getStringExtra("name"))
                .setContentText(context.getString(R.string.alarm_exercise_receiver_text))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        // A tap opens the host app at its launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(intent.getIntExtra("id", 0), builder.build());
    }

    /**
     * Repeat 1 fires every week on day (0 Sunday to 6 Saturday) at the alarm's time; repeat 2
     * every 15 days and repeat 3 every 30 days, from the next time the clock shows that time.
     */
    public void setAlarm(Context context, AlarmExercise alarm, int day, int repeat) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm.getHour());
        calendar.set(Calendar.MINUTE, alarm.getMinutes());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long interval;
        if (repeat == 1) {
            calendar.set(Calendar.DAY_OF_WEEK, day + 1);
            interval = 7 * DAY;
        } else {
            interval = (repeat == 2 ? 15 : 30) * DAY;
        }
        // A time already gone moves to its next occurrence.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, repeat == 1 ? 7 : 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval,
                getPendingIntent(context, alarm, day));
    }

    public void cancelAlarm(Context context, AlarmExercise alarm, int day) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context, alarm, day));
    }

    /**
     * One request code per alarm and day (id * 10 + day), so each day is set and cancelled on its
     * own. Extras do not take part in matching, so a cancel finds the alarm set earlier.
     */
    private PendingIntent getPendingIntent(Context context, AlarmExercise alarm, int day) {
        Intent intent = new Intent(context, AlarmExerciseReceiver.class);
        intent.putExtra("id", alarm.getId());
        intent.putExtra("name", alarm.getName());
        return PendingIntent.getBroadcast(context, alarm.getId() * 10 + day, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
