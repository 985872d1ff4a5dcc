package com.fentaza.exercises.base;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivityInterstitialAdMob;

/**
 * Base of an exercises home screen whose sections are fragments (such as the workouts list).
 * Screen views and the banner come from the ad base; each fragment hands in its own toolbar.
 */
public class BaseExercisesHome extends BaseActivityInterstitialAdMob {

    /**
     * Makes the shown fragment's toolbar this screen's action bar.
     */
    public void configureToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }
}
