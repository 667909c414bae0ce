// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: not the real SDK (see MaxFullscreenAd).
// Watched to its end, a rewarded video completes and rewards the user before it is hidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Makes a new ad on every call, unlike the SDK, which keeps one per ad unit id.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        m_listener = listener;
    }

    @Override
    void play() {
        MaxRewardedAdListener listener = (MaxRewardedAdListener) m_listener;
        listener.onRewardedVideoStarted(this);
        super.play();
        if (!userClosesEarly) {
            listener.onRewardedVideoCompleted(this);
            listener.onUserRewarded(this, new MaxReward() {
            });
        }
    }
}
