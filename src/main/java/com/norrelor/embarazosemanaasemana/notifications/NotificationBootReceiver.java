package com.norrelor.embarazosemanaasemana.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Alarms do not survive a reboot, so after boot this sets the weekly notification again from the
 * stored due date. NotificationPublisher enables this receiver while its alarm is set and disables
 * it when the alarm is cancelled.
 */
public class NotificationBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            String dueDate = PreferenceManager.getDefaultSharedPreferences(context).getString("dueDate", "");
            new NotificationPublisher().setAlarm(context, dueDate);
        }
    }
}
