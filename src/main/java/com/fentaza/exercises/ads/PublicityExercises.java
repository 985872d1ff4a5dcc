/*
 * Creates one shared instance on first use and, at that time only, initializes the Mobile Ads SDK
 * with the string resource named "adMobAppId" from the app's package. Later calls return the
 * stored instance without reading the context.
 */
package com.fentaza.exercises.ads;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.ads.MobileAds;

public class PublicityExercises {

    public static PublicityExercises publicityExercises;
    public static String adUnitID;

    // Constructor private to avoid external object creation
    private PublicityExercises(){}

    /**
     * Synchronized so two first calls cannot both create the instance and initialize the SDK.
     */
    public static synchronized PublicityExercises getInstance(Context context) {
        if (publicityExercises == null) {
            publicityExercises = new PublicityExercises();
            Resources res = context.getResources();
            int identifier = res.getIdentifier("adMobAppId", "string", context.getPackageName());
            adUnitID = context.getResources().getString(identifier);
            MobileAds.initialize(context, adUnitID);
        }
        return publicityExercises;
    }

}
