package com.fentaza.exercises.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentaza.exercises.db.DataBaseManagerLocal;
import com.fentaza.exercises.db.FirebaseManager;
import com.fentaza.exercises.models.Training;

/**
 * The workout calendar (the training history of the local database) and its sync with the
 * user's account, the counterpart of WeightPreference for trainings.
 */
public class CalendarPreference {

    private final SharedPreferences sharedPreferences;

    public CalendarPreference(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isAuthenticated() {
        return this.sharedPreferences.getBoolean(ExerciseConstants.IS_AUTHENTICATED, false);
    }

    /**
     * Sends every training not yet synced to the cloud copy; FirebaseManager marks each one
     * synced when its write succeeds. Nothing happens unless the user is authenticated.
     */
    public void checkItemToSync(Context context) {
        if (isAuthenticated()) {
            for (Training training : DataBaseManagerLocal.getDataBaseLocal().getTrainingByUnsync()) {
                FirebaseManager.saveTraining(training);
            }
        }
    }
}
