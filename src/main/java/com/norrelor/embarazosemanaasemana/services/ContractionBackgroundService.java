/*
 * Posts a foreground notification with id 2 for a running contraction count each time a start
 * command carries an intent, and first copies the intent's timing and state extras into fields.
 * Tapping the notification body reopens ContractionsCounterActivity. Its stop action opens the
 * same activity with the action "stop". Each such start also launches a 30-minute MyCountDownTimer
 * whose finish takes the service out of the foreground and removes the notification. The inner
 * receiver opens the counter activity with a "stop" extra set to true.
 */
package com.norrelor.embarazosemanaasemana.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.widget.Chronometer;

import androidx.core.app.NotificationCompat;

import com.fentaza.exercises.models.Contraction;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.ContractionsCounterActivity;

public class ContractionBackgroundService extends Service {

    private static final int NOTIFICATION_ID = 2;

    Contraction mContraction;
    Long mTimeDuraction;
    Long mTimeStart;
    int state;
    int aplication;
    /**
     * Set to the Application object in getNotification; the O-and-later branch uses it for the
     * channel name and the builder.
     */
    Context context;
    Chronometer chronometer;
    int mTimenFinish;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LayoutInflater.from(this).inflate(R.layout.notification_layout, null);

        // A null intent leaves every field as it was and posts no notification.
        if (intent != null) {
            mContraction = new Contraction();
            // Missing extras fall back to 0 for both times, 1 for the state and 0 for aplication,
            // which is read under the key "aplicarion".
            mTimeDuraction = intent.getLongExtra("time_duraction", 0);
            mTimeStart = intent.getLongExtra("time_start", 0);
            state = intent.getIntExtra("contraction_state", 1);
            aplication = intent.getIntExtra("aplicarion", 0);
            getNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void getNotification() {
        context = getApplication();

        // 1800000 ms is 30 minutes, ticking every 1000 ms. The timer lives only in this local, and
        // each start with an intent launches another one.
        MyCountDownTimer mMyCountDownTimer = new MyCountDownTimer(1800000, 1000);
        mMyCountDownTimer.start();
        Intent intent = new Intent(this, ContractionsCounterActivity.class);
        Intent stopIntent = new Intent(this, ContractionsCounterActivity.class);

        // CLEAR_TOP with SINGLE_TOP hands the tap to an existing counter activity instead of
        // stacking a new instance on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
        // Both PendingIntents use request code 0. The "stop" action makes this intent compare
        // unequal to the plain one, so FLAG_UPDATE_CURRENT here leaves the content intent
        // untouched.
        stopIntent.setAction("stop");
        PendingIntent intentStop = PendingIntent.getActivity(getBaseContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // From API 26 a notification needs a channel. Re-creating an existing channel cannot
        // change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification.Action action = new Notification.Action(R.drawable.ic_action_stop, getString(R.string.contraction_alert_negative_count), intentStop);

            String chaneel_id = "default";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(chaneel_id, context.getString(R.string.app_name), importance);

            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, chaneel_id)
                    .setSmallIcon(R.mipmap.ic_launcher_small)

                    .setSmallIcon(R.mipmap.ic_launcher_small)

                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .addAction(action)
                    .setContentText(getString(R.string.contraction_active))
                    .setContentTitle(getString(R.string.home_contracciones))
            ;

            // notify and startForeground share NOTIFICATION_ID, so they fill one slot, and the
            // foreground call binds that notification to the service.
            mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            this.startForeground(NOTIFICATION_ID, builder.build());
        } else {
            NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this, "default")
                    .setSmallIcon(R.mipmap.ic_launcher_small)
                    .setAutoCancel(false)
                    .setContentIntent(pendingIntent)
                    .addAction(new NotificationCompat.Action(R.drawable.ic_action_stop, getString(R.string.contraction_alert_negative_count), intentStop))
                    .setContentText(getString(R.string.contraction_active))
                    .setContentTitle(getString(R.string.home_contracciones))
            ;

            Notification notification = mBuilder.build();
            // These raw flags and defaults are applied after build, on top of what the builder
            // set. Sound and vibration defaults are added only on this pre-O path.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;

            mNotificationManager.notify(NOTIFICATION_ID, notification);
            this.startForeground(NOTIFICATION_ID, notification);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public class MyCountDownTimer extends CountDownTimer {
        MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {

            // After 30 minutes this ends the foreground state, and true removes notification 2.
            // The service itself keeps running.
            stopForeground(true);
            cancel();
        }
    }

    public class chronometerBackground extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent mIntent = new Intent(context, ContractionsCounterActivity.class);
            mIntent.putExtra("stop", true);
            // BroadcastReceiver has no startActivity, so this resolves to the enclosing service's
            // method.
            startActivity(mIntent);
        }
    }

}
