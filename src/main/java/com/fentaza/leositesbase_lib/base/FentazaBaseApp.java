/*
 * Application subclass that sets up crash reporting and a filter for uncaught exceptions at
 * startup, and holds the ad configuration other components read through getters. Setup is skipped
 * in the Audience Network ad process. The setAllInitData overloads form a chain: the three-string
 * form reads default shared preferences to pick the ad unit and ad visibility and initializes
 * MobileAds, and the image and URL overloads call it first, then store their resources. The
 * one-argument form only stores the Facebook id and turns ads off, without initializing MobileAds.
 */
package com.fentaza.leositesbase_lib.base;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

public class FentazaBaseApp extends MultiDexApplication {

    /**
     * Starts true from the constructor; replaced by any setAllInitData call or by
     * setShowPublicity.
     */
    private boolean _showPublicity;
    /**
     * Changed only through its setter; this class never sets it on its own.
     */
    private boolean _showPublicityVerified = false;
    private String _adMobAppId;
    private String _adMobAd;
    private String _fbAppId;
    private int _resImgViewAd1;
    private int _resImgViewAd2;
    private int _resImgViewAd3;
    private int _resImgViewAd4;
    /**
     * Array form of the numbered image slots, filled only by the array overload and null
     * otherwise, as is the matching URL array.
     */
    private Integer []_resImgViewAdArray;
    private String _urlAdd1;
    private String _urlAdd2;
    private String _urlAdd3;
    private String _urlAdd4;
    private String []_urlAddArray;

    /**
     * Until an init call runs, getters return these defaults: ads shown, empty AdMob ids and a
     * null Facebook id.
     */
    public FentazaBaseApp() {
        _showPublicity = true;
        _adMobAppId = "";
        _adMobAd = "";
        _fbAppId = null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // In the Audience Network's separate ad process, return right after super, so Crashlytics
        // and the exception handler are installed only in the main app process.
        if ( AudienceNetworkAds.isInAdsProcess(this) ) {
            return;
        }

        // Set up Crashlytics, always enabled
        CrashlyticsCore crashlyticsCore = new CrashlyticsCore.Builder()
                .disabled(false)
                .build();

        // Initialize Fabric with the configured crashlytics.
        Fabric.with(this, new Crashlytics.Builder().core(crashlyticsCore).build());

        // Get the current uncaught exception handler.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        // Catch fatal unexpected exceptions thrown in AdWorker-* threads.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
            // Exceptions from threads whose names start with "AdWorker" are logged and swallowed,
            // so the process keeps running. Any other thread goes to the handler captured before
            // the replacement; capturing it afterwards would make this handler call itself.
            if (thread.getName().startsWith("AdWorker")) {
                Log.w("ADMOB", "AdWorker thread thrown an exception.", throwable);
            } else {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, throwable);
                } else {
                    // Throw a runtime exception to cause the app to die.
                    throw new RuntimeException("No default uncaught exception handler.", throwable);
                }
            }
            }
        });
    }

    /**
     * Facebook-only variant: it does not initialize MobileAds, hides ads and leaves the AdMob ids
     * at their constructor values.
     */
    public void setAllInitData(String _fbAppId) {
        this._fbAppId = _fbAppId;
        setShowPublicity(false);
    }

    public void setAllInitData(String _adMobAd, String _adMobAppId, String _fbAppId) {
        this._adMobAd = _adMobAd;

        // Preferences are read once here and feed both the ad unit override and the visibility
        // flag.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // All three must hold: "show_new_wortise" is true, "show_custom_ads" equals "2", and the
        // user is not premium. For example true, "2", false swaps the unit, while
        // "show_custom_ads" of "1" keeps the caller's unit. Missing keys default to false and "0",
        // so a fresh install keeps the unit passed in.
        if (preferences.getBoolean("show_new_wortise", false) && preferences.getString("show_custom_ads", "0").equals("2") && !preferences.getBoolean("isPremium", false)) {
            this._adMobAd = "ca-app-pub-0000000000000000/0000000000";
        }

        this._adMobAppId = _adMobAppId;
        this._fbAppId = _fbAppId;

        // Runs on every call of this overload, including calls that arrive through the image and
        // array overloads.
        MobileAds.initialize(this, _adMobAppId);

        // Ads show only when neither "isPremium" nor "isPremiumByHours" is true; this overwrites
        // any earlier setShowPublicity value.
        setShowPublicity(!preferences.getBoolean("isPremium", false) && !preferences.getBoolean("isPremiumByHours", false));
    }

    public void setAllInitData(String _adMobAd
            , String _adMobAppId
            , int resImgViewAd1
            , int resImgViewAd2
            , int resImgViewAd3
            , String _urlAdd1
            , String _urlAdd2
            , String _urlAdd3
            , String _fbAppId) {
        // The preference logic and MobileAds initialization run first; the three image resources
        // and URLs are stored afterwards.
        setAllInitData(_adMobAd, _adMobAppId, _fbAppId);

        this._resImgViewAd1 = resImgViewAd1;
        this._resImgViewAd2 = resImgViewAd2;
        this._resImgViewAd3 = resImgViewAd3;

        this._urlAdd1 = _urlAdd1;
        this._urlAdd2 = _urlAdd2;
        this._urlAdd3 = _urlAdd3;
    }

    public void setAllInitData(String _adMobAd
            , String _adMobAppId
            , int resImgViewAd1
            , int resImgViewAd2
            , int resImgViewAd3
            , int resImgViewAd4
            , String _urlAdd1
            , String _urlAdd2
            , String _urlAdd3
            , String _urlAdd4
            , String _fbAppId) {
        // Goes through the three-slot overload, and so through the base init, before filling the
        // fourth slot.
        setAllInitData(_adMobAd, _adMobAppId, resImgViewAd1, resImgViewAd2, resImgViewAd3, _urlAdd1, _urlAdd2, _urlAdd3, _fbAppId);

        this._resImgViewAd4 = resImgViewAd4;
        this._urlAdd4 = _urlAdd4;
    }

    public void setAllInitData(String _adMobAd
            , String _adMobAppId
            , Integer []resImgViewAdArray
            , String []urlAddArray
            , String _fbAppId) {
        // The arrays are kept by reference, and the numbered slot fields are left as they were.
        setAllInitData(_adMobAd, _adMobAppId, _fbAppId);

        this._resImgViewAdArray = resImgViewAdArray;
        this._urlAddArray = urlAddArray;
    }

    public void setShowPublicity(boolean _showPublicity) {
        this._showPublicity = _showPublicity;
    }
    public boolean getShowPublicity() {
        return _showPublicity;
    }

    public void setShowPublicityVerified(boolean _showPublicityVerified) {
        this._showPublicityVerified = _showPublicityVerified;
    }
    public boolean getShowPublicityVerified() {
        return _showPublicityVerified;
    }


    public String getAdMobAppId() {
        return _adMobAppId;
    }
    public String getAdMobAd() {
        return _adMobAd;
    }

    /**
     * Replaces the unit chosen in setAllInitData, including one set by the preference override.
     */
    public void setAdMobAd(String _adMobAd) {
        this._adMobAd = _adMobAd;
    }

    public void setResImgViewAd1(int _resImgViewAd1) {
        this._resImgViewAd1 = _resImgViewAd1;
    }
    public int getResImgViewAd1() {
        return _resImgViewAd1;
    }

    public void setResImgViewAd2(int _resImgViewAd2) {
        this._resImgViewAd2 = _resImgViewAd2;
    }
    public int getResImgViewAd2() {
        return _resImgViewAd2;
    }

    public void setResImgViewAd3(int _resImgViewAd3) {
        this._resImgViewAd3 = _resImgViewAd3;
    }
    public int getResImgViewAd3() {
        return _resImgViewAd3;
    }

    public void setResImgViewAd4(int _resImgViewAd4) {
        this._resImgViewAd4 = _resImgViewAd4;
    }
    public int getResImgViewAd4() {
        return _resImgViewAd4;
    }

    public void setFbAppId(String _fbAppId) {
        this._fbAppId = _fbAppId;
    }
    public String getFbAppId() {
        return _fbAppId;
    }

    public String getUrlAdd1() {
        return _urlAdd1;
    }
    public void setUrlAdd1(String _urlAdd1) {
        this._urlAdd1 = _urlAdd1;
    }

    public String getUrlAdd2() {
        return _urlAdd2;
    }

    public void setUrlAdd2(String _urlAdd2) {
        this._urlAdd2 = _urlAdd2;
    }

    public String getUrlAdd3() {
        return _urlAdd3;
    }

    public void setUrlAdd3(String _urlAdd3) {
        this._urlAdd3 = _urlAdd3;
    }

    public String getUrlAdd4() {
        return _urlAdd4;
    }

    public Integer[] getResImgViewAdArray() {
        return _resImgViewAdArray;
    }

    public String[] getUrlAddArray() {
        return _urlAddArray;
    }
}
