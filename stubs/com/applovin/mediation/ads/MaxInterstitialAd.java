// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: not the real SDK (see MaxFullscreenAd).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {

    /**
     * The activity is ignored here; the SDK uses it.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        m_listener = listener;
    }
}
