/*
 * Wraps the Mobile Ads rewarded-video object for one ad unit and passes its lifecycle callbacks on
 * to a caller-supplied onVideoListener. The constructor initializes the SDK, gets the
 * rewarded-video instance and registers this object as its listener, so every SDK event arrives
 * here first. loadAd either requests an ad or shows one that is already loaded. Load, close,
 * failure and reward events are logged and forwarded, while open, start and video-complete events
 * are only logged.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MyRewardVideoAd implements RewardedVideoAdListener {
    private RewardedVideoAd mRewardedVideoAd;
    private Context _context;
    private String mId;
    private static int mRecompense = 6;
    private onVideoListener listener;

    public static int getmRecompense() {
        return mRecompense;
    }

    /**
     * The listener l is stored before any load can be requested, and every forwarding callback
     * dereferences it, so it must not be null.
     */
    public MyRewardVideoAd(Activity context, String id, onVideoListener l) {
        mId = id;
        _context = context;
        // The application id is given to MobileAds at app start; id is the ad unit passed to loadAd below.
        MobileAds.initialize(context);

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(_context);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.setImmersiveMode(true);
        listener = l;
    }

    public void loadAd() {
        listener.onInit();
        // On the first call nothing is loaded, so a request goes out and onLoaded later receives
        // the instance. A second call after loading shows the video instead of requesting again.
        if (!mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.loadAd(mId, new AdRequest.Builder().build());
        } else
            mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d("RewardVideo", "Load(1)");
        listener.onLoaded(mRewardedVideoAd);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d("RewardVideo", "Opened(2)");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("RewardVideo", "Init(3)");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d("RewardVideo", "Closed");
        listener.onClosed();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d("RewardVideo", "Complete");
        // The listener receives the amount carried by the reward item, not mRecompense.
        listener.onComplete(rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.d("RewardVideo", "Failed");
        listener.onFailed();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d("RewardVideo", "Complete");
    }

    public interface onVideoListener
    {
        void onClosed();
        void onInit();
        void onLoaded(RewardedVideoAd adInit);
        void onFailed();
        void onComplete(int recompense);
    }
}
