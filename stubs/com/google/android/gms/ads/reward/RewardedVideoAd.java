// Stand-in for Google Mobile Ads' RewardedVideoAd: loads never fill, so no reward is granted.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void setImmersiveMode(boolean immersive) {
    }

    public boolean isLoaded() {
        return false;
    }

    /** Ends in onRewardedVideoAdFailedToLoad(no fill), posted on the main looper. */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public void show() {
    }
}
