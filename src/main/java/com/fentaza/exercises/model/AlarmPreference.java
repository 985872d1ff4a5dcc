package com.fentaza.exercises.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentaza.exercises.objects.AlarmExercise;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The exercise alarms, kept as a Gson JSON list in the default SharedPreferences under
 * ExerciseConstants.ALARMS, with the alarm id counter and the "don't ask again" flag of the
 * create-alarm prompt.
 */
public class AlarmPreference {

    private static final String ID_ALARM = "idAlarm";
    private static final String ALARM_DIALOG = "alarmDialog";

    private final SharedPreferences sharedPreferences;
    private final Gson gson = new Gson();

    public AlarmPreference(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A missing or empty list gives an empty list.
     */
    public ArrayList<AlarmExercise> getAlarms() {
        ArrayList<AlarmExercise> alarms = gson.fromJson(sharedPreferences.getString(ExerciseConstants.ALARMS, "[]"),
                new TypeToken<ArrayList<AlarmExercise>>() {
                }.getType());
        return alarms == null ? new ArrayList<AlarmExercise>() : alarms;
    }

    /**
     * Stores the alarm, replacing the stored one with the same id. sync 1 marks an alarm that
     * comes from the cloud copy; such an alarm also moves the id counter past its id, so new
     * alarms do not reuse it.
     */
    public void addAlarm(AlarmExercise alarm, int sync) {
        ArrayList<AlarmExercise> alarms = getAlarms();
        int index = indexOf(alarms, alarm.getId());
        if (index >= 0) {
            alarms.set(index, alarm);
        } else {
            alarms.add(alarm);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sync == 1 && alarm.getId() > sharedPreferences.getInt(ID_ALARM, 0)) {
            editor.putInt(ID_ALARM, alarm.getId());
        }
        editor.putString(ExerciseConstants.ALARMS, gson.toJson(alarms)).apply();
    }

    /**
     * Replaces the stored alarm with the same id; an unknown id changes nothing.
     */
    public void updateAlarm(AlarmExercise alarm) {
        ArrayList<AlarmExercise> alarms = getAlarms();
        int index = indexOf(alarms, alarm.getId());
        if (index >= 0) {
            alarms.set(index, alarm);
            saveAlarms(alarms);
        }
    }

    /**
     * Removes the alarm at this position of the list.
     */
    public void deleteAlarm(int position) {
        ArrayList<AlarmExercise> alarms = getAlarms();
        if (position >= 0 && position < alarms.size()) {
            alarms.remove(position);
            saveAlarms(alarms);
        }
    }

    /**
     * The counter is committed before it is returned, so every call yields a new id. The first
     * call returns 1.
     */
    public int getNextId() {
        int id = sharedPreferences.getInt(ID_ALARM, 0) + 1;
        sharedPreferences.edit().putInt(ID_ALARM, id).commit();
        return id;
    }

    /**
     * True once the user asked not to be offered an alarm again at the end of a workout.
     */
    public boolean isAlarmDialog() {
        return sharedPreferences.getBoolean(ALARM_DIALOG, false);
    }

    public void setAlarmDialog(boolean alarmDialog) {
        sharedPreferences.edit().putBoolean(ALARM_DIALOG, alarmDialog).apply();
    }

    private void saveAlarms(ArrayList<AlarmExercise> alarms) {
        sharedPreferences.edit().putString(ExerciseConstants.ALARMS, gson.toJson(alarms)).apply();
    }

    private static int indexOf(ArrayList<AlarmExercise> alarms, int id) {
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }
}
