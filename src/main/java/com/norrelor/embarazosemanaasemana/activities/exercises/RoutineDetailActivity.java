/*
 * Shows a routine overview through BaseRoutineDetail. It first fills the application's ad and
 * app-id data when none is stored, then names ExerciseDetailActivity as the exercise screen before
 * the base onCreate runs.
 */
package com.norrelor.embarazosemanaasemana.activities.exercises;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.base.BaseRoutineDetail;
import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.norrelor.embarazosemanaasemana.R;

/**
 * Class to show the general overview of the selected routine
 */
public class RoutineDetailActivity extends BaseRoutineDetail {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int appID = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));

        // setAllInitData runs only when getFbAppId returns null, so a screen opened later skips
        // it.
        if (((FentazaBaseApp) getApplication()).getFbAppId() == null){
            ((FentazaBaseApp) getApplication()).setAllInitData(getResources().getString(R.string.admobBannerNative),
                    getResources().getString(R.string.adMobAppId),
                    UtilsExercise.adsOfflineArray(appID), UtilsExercise.adsUrlOfflineArray(appID),
                    getResources().getString(R.string.fbAppId));
        }

        setExerciseClass(ExerciseDetailActivity.class);
        super.onCreate(savedInstanceState);
    }


}
