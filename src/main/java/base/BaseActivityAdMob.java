/*
 * Base activity that owns one PublicityAdMob and ties it to the activity lifecycle, pausing,
 * resuming and destroying the ad view along with the activity. It also offers Firebase Analytics
 * helpers; the instance methods do nothing until onCreate has created the analytics object.
 */
package base;

import ads.PublicityAdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivityAdMob
        extends AppCompatActivity {
    /**
     * Each loadPub, loadAd(layout) or loadAdNative call replaces this reference. loadAd(layout)
     * destroys the earlier instance first; loadPub and loadAdNative do not.
     */
    public PublicityAdMob _pub;
    private FirebaseAnalytics mFirebaseAnalytics;

    public void sendScreenView(Activity activity, String screenName) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */);
        }
    }

    public void sendAction(String action, Bundle params) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(action, params);
        }
    }

    /**
     * Static variant for callers without this activity. It fetches the analytics instance from the
     * given context on each call.
     */
    public static void sendAction(Context context, String action, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(action, params);
    }

    /**
     * Only creates the helper without loading, so a later loadAd() call is needed to show
     * anything.
     */
    public void loadPub(ViewGroup layout) {
        _pub = new PublicityAdMob(this, layout);
    }

    public void loadAd(ViewGroup layout) {
        // Destroying first removes the previous ad view or image from its layout before a new
        // helper takes its place.
        removeAd();
        _pub = new PublicityAdMob(this, layout);
        _pub.LoadPublicity();
    }

    public void loadAd() {
        if (_pub != null) {
            _pub.LoadPublicity();
        }
    }

    public void removeAd() {
        if (_pub != null) {
            _pub.Destroy();
        }
    }

    public void loadAdNative(ViewGroup layout, String admob, int width, int height) {
        _pub = new PublicityAdMob(this, layout);
        _pub.LoadPublicityNative(admob, width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (_pub != null)
            _pub.Pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (_pub != null)
            _pub.Resume();
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before the activity's own teardown in super.onDestroy.
        if (_pub != null)
            _pub.Destroy();
        super.onDestroy();

    }
}
