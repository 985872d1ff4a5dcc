/*
 * Fills the shared application object with ad ids, offline ad arrays and the fbAppId string before
 * the ad-supporting parent's onCreate runs.
 */
package com.norrelor.embarazosemanaasemana.activities;

import android.os.Bundle;

import base.BaseActivityInterstitialAdMob;

import com.peltarel.leositesejercicioscaseros_lib.activity.util.UtilsExercise;
import com.fentaza.leositesbase_lib.base.FentazaBaseApp;
import com.norrelor.embarazosemanaasemana.R;

public abstract class BaseActivity extends BaseActivityInterstitialAdMob {

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        // getIdentifier returns 0 when no integer named appID exists, and getInteger then throws.
        // The value selects the offline ad arrays.
        int ID = getResources().getInteger(getResources().getIdentifier("appID", "integer", getPackageName()));
        if (((FentazaBaseApp)getApplication()).getFbAppId() == null) {
            ((FentazaBaseApp) getApplication()).setAllInitData(
                    getResources().getString(R.string.admobBannerNative),
                    getResources().getString(R.string.adMobAppId),
                    UtilsExercise.adsOfflineArray(ID),
                    UtilsExercise.adsUrlOfflineArray(ID),
                    getResources().getString(R.string.fbAppId)
            );
        }
        // super.onCreate runs after the data is set, so the parent's setup already sees it.
        super.onCreate(savedInstanceState);

    }
}
