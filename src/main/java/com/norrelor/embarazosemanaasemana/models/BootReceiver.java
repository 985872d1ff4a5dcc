package com.norrelor.embarazosemanaasemana.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norrelor.embarazosemanaasemana.db.AppDatabase;
import com.norrelor.embarazosemanaasemana.db.AppExecutors;
import com.norrelor.embarazosemanaasemana.db.objects.Alarm;

/**
 * Reschedules every active stored alarm after the device boots, because scheduled alarms do not
 * survive a restart.
 */
public class BootReceiver extends BroadcastReceiver {

    AlarmExerciseReceiver alarmReceiver = new AlarmExerciseReceiver();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            // Database reads run on the disk executor, off the main thread.
            AppExecutors.getInstance().diskIO().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            for(Alarm alarm : AppDatabase.getInstance(context).getAlarmDao().getAllAlarm()){
                                // Alarms switched off in the list stay off.
                                if (alarm.getActive() != 1) continue;
                                // With repeat 1, each listed day gets its own alarm. Empty entries,
                                // left when a day is removed in the list, and the "null" that a
                                // day added to null days leaves, are skipped.
                                if(alarm.getRepeat() == 1){
                                    String[] daysOfWeek = alarm.getDays().split(",");
                                    for (String day : daysOfWeek) {
                                        if (!day.isEmpty() && !day.equals("null")) alarmReceiver.setAlarm(context, alarm, Integer.parseInt(day), 1);
                                    }
                                } else {
                                    alarmReceiver.setAlarm(context, alarm, 0, alarm.getRepeat());
                                }
                            }
                        }
                    }
            );
        }
    }
}
