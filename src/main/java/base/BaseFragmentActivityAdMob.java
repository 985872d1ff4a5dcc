/*
 * A fragment activity base that owns at most one PublicityAdMob banner and pauses, resumes and
 * destroys it along with the activity. It also sends screen views and events to Firebase
 * Analytics. The analytics instance is created in onCreate, so both send methods do nothing when
 * called before then.
 */
package base;

import ads.PublicityAdMob;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseFragmentActivityAdMob extends FragmentActivity
{
    public PublicityAdMob _pub;
    private FirebaseAnalytics mFirebaseAnalytics;

    public void sendScreenView(Activity activity, String screenName)
    {
        if (mFirebaseAnalytics != null)
        {
            mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
        }
    }

    public void sendAction(String action, Bundle params)
    {
        if (mFirebaseAnalytics != null)
        {
            mFirebaseAnalytics.logEvent(action, params);
        }
    }

    /**
     * Destroys any previous banner before replacing it, so repeated calls do not leave an earlier
     * one running.
     */
    public void loadAd(ViewGroup layout)
    {
        if (_pub != null) _pub.Destroy();
        _pub = new PublicityAdMob(this,layout);
        _pub.LoadPublicity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (_pub != null)
        {
            _pub.Pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (_pub != null)
        {
            _pub.Resume();
        }
    }
    @Override
    protected void onDestroy()
    {
        // Releases the banner before super.onDestroy runs.
        if (_pub != null)
        {
            _pub.Destroy();
        }
        super.onDestroy();
    }
}
