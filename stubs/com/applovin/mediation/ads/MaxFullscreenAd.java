// Stand-in for what the AppLovin MAX SDK's full-screen ads share: not the real SDK, and no ad
// network is reached. The static knobs play the network's and the user's part; a test may set them.
// Every callback is posted to the main looper, as the real SDK does.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public abstract class MaxFullscreenAd implements MaxAd {
    /** The ad network has no ad to give: loadAd fails with 204. */
    public static boolean noFill;
    /** The user clicks each ad shown. */
    public static boolean userClicks;
    /** The user closes each rewarded ad before its end. */
    public static boolean userClosesEarly;

    private final String m_adUnitId;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    MaxAdListener m_listener;
    private boolean m_ready;

    MaxFullscreenAd(String adUnitId) {
        m_adUnitId = adUnitId;
    }

    @Override
    public String getAdUnitId() {
        return m_adUnitId;
    }

    public void loadAd() {
        // The outcome is fixed at this call by `noFill`, with no request made, unlike the SDK,
        // which asks ad networks.
        final boolean fill = !noFill;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    m_ready = true;
                    m_listener.onAdLoaded(MaxFullscreenAd.this);
                } else {
                    m_listener.onAdLoadFailed(m_adUnitId, 204);
                }
            }
        });
    }

    public boolean isReady() {
        return m_ready;
    }

    public void showAd() {
        if (!m_ready) {
            return;
        }
        m_ready = false;
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                m_listener.onAdDisplayed(MaxFullscreenAd.this);
                play();
                m_listener.onAdHidden(MaxFullscreenAd.this);
            }
        });
    }

    /** What happens between display and hide. */
    void play() {
        if (userClicks) {
            m_listener.onAdClicked(this);
        }
    }
}
