/*
 * Runs as a foreground IntentService that posts the same weekly reminder as NotificationPublisher.
 * onStartCommand shows a bare placeholder with startForeground under ID 3, then passes the intent
 * to IntentService, whose worker thread calls onHandleIntent. There the reminder is posted under
 * ID 1 and also set as the foreground notification under ID 3. After onHandleIntent returns and no
 * intents are queued, IntentService stops the service.
 */
package com.norrelor.embarazosemanaasemana.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.HomeActivity;

public class NotificationService extends IntentService {
    /**
     * Both fields are reassigned on every onHandleIntent call.
     */
    private NotificationManager mNotificationManager;
    private PendingIntent pendingIntent;
    /**
     * Matches NotificationPublisher's ID, so either class's reminder replaces the other's.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * The service's own foreground notification. The system removes it when the service stops, so
     * it is kept apart from the reminder, which stays, and from the contraction service's 2.
     */
    private static final int FOREGROUND_ID = 3;

    /**
     * The name becomes the label of IntentService's worker thread.
     */
    public NotificationService() {
        super("NotificationService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Enters the foreground before the intent is handled, with a placeholder that the reminder's
        // content replaces later. From Android 8 on it needs a channel: the reminder's "default".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same id, name and importance as the channel created in onHandleIntent, so creating
            // it a second time changes nothing.
            NotificationChannel channel = new NotificationChannel("default", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // Runs on the main thread before any intent work. NotificationCompat ignores the channel
        // id below Android 8, so this builder works on every version.
        startForeground(FOREGROUND_ID, new NotificationCompat.Builder(this, "default").setSmallIcon(R.mipmap.ic_launcher_small).build());
        // super queues the intent for the worker thread and returns IntentService's restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent appIntent = new Intent(this, HomeActivity.class);
        // Request code 0 with an intent for HomeActivity, the same as NotificationPublisher's
        // content intent, so both resolve to one PendingIntent, updated in place.
        pendingIntent = PendingIntent.getActivity(context, 0,
                appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = getResources();

        NotificationCompat.Builder builder;
        // Channels exist only from Android 8 (O), so this branch builds without a channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setTicker(context.getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); //PATTERN Vibration
            builder.setContentTitle(res.getString(R.string.notification_title));
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(res.getString(R.string.notification_subject));
            builder.setStyle(style);
            builder.setContentText(res.getString(R.string.notification_subject));
            Notification notification = builder.build();
            // Posted under ID 1 first so the reminder outlives the service.
            mNotificationManager.notify(NOTIFICATION_ID, notification);
            // Reusing ID 3 swaps the placeholder for the reminder content; while the service runs,
            // the reminder therefore shows under both IDs.
            startForeground(FOREGROUND_ID, notification);
        } else {
            // Same channel id as onStartCommand and NotificationPublisher.
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(channel);
            Notification.Builder builder2 = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setContentTitle(res.getString(R.string.notification_title))
                    .setContentText(res.getString(R.string.notification_subject))
                    .setTicker(context.getString(R.string.app_name))
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); //PATTERN Vibration
            mNotificationManager.notify(NOTIFICATION_ID, builder2.build());
            // build() is called a second time for the foreground copy, which goes with the service.
            startForeground(FOREGROUND_ID, builder2.build());
        }
    }
}
