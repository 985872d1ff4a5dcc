/*
 * Sets up an exercise-detail screen and leaves the rest to NewBaseExerciseDetail. It first makes
 * sure the application holds its ad and app-id data, then sets the home class, alarm class, app id
 * and interstitial unit before calling super.onCreate.
 */
package com.norrelor.embarazosemanaasemana.activities.exercises;

import android.os.Bundle;

import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.fentaza.exercises.base.NewBaseExerciseDetail;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.norrelor.embarazosemanaasemana.R;
import com.norrelor.embarazosemanaasemana.activities.ExerciseActivity;
import com.norrelor.embarazosemanaasemana.activities.NewBaseAlarm;

import java.io.Serializable;

public class ExerciseDetailActivity extends NewBaseExerciseDetail implements Serializable {

    private int routineId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Looks up the "appID" integer resource by name in this package; the value chooses the
        // offline ad arrays.
        int appID = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));

        // The data is stored only while the application's Facebook app id is still null.
        if (((FentazaBaseApp) getApplication()).getFbAppId() == null){
            ((FentazaBaseApp) getApplication()).setAllInitData(getResources().getString(R.string.admobBannerNative),
                    getResources().getString(R.string.adMobAppId),
                    UtilsExercise.adsOfflineArray(appID), UtilsExercise.adsUrlOfflineArray(appID),
                    getResources().getString(R.string.fbAppId));
        }

        setHomeClass(ExerciseActivity.class);
        setAlarmClass(NewBaseAlarm.class);
        setAppID(getResources().getInteger(R.integer.appID));
        setAdmobInterstitial(getString(R.string.admob_interstitial));

        // super.onCreate runs last, so every value set above is already in place when it runs.
        super.onCreate(savedInstanceState);
    }


}
