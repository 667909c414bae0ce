/*
 * Drives interstitial and rewarded ads through the AppLovin MAX SDK for one activity. Init sets
 * privacy flags and starts the SDK. Its completion callback settles consent and then builds one ad
 * object per configured unit id, stored in two maps keyed by that id. Load and Show calls look an
 * ad up by id. Each ad's listener sends load, display, click, error and reward events to Unity,
 * retries failed loads with growing delays and reloads after an ad closes or fails to display. A
 * reward is reported only when the SDK has granted one for the same unit that is then hidden,
 * using rewardId as shared state between two callbacks.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplovinAdapter extends BaseADS {
    /**
     * Tag sent with every message and log line. Init's local variable of the same name shadows it,
     * which is why the callbacks there use ApplovinAdapter.this.sdk.
     */
    public String sdk = "applovin";
    private Activity mActivity;
    /**
     * Interstitial objects keyed by ad unit id. The map is filled only in the SDK init callback,
     * so lookups before then find nothing and only log.
     */
    private HashMap<String, MaxInterstitialAd> insertAds = new HashMap<>();
    private HashMap<String, MaxRewardedAd> videoAds = new HashMap<>();
    /**
     * Unit id of the last rewarded ad that granted a reward, or empty. onUserRewarded sets it and
     * onAdHidden consumes it.
     */
    private String rewardId = "";

    /**
     * Retry counters for the load backoff. Each one is shared by every unit of its type and reset
     * to zero by any successful load of that type.
     */
    private int retryAttemptInsert;
    private int retryAttemptReward;


    @Override
    public void Init(Activity activity, JSONObject param) {
        // The base class runs first. interstitialIds and videoIds, which InitSDK reads later, are
        // not assigned anywhere in this class.
        super.Init(activity, param);
        mActivity = activity;

        // This flag is set before initializeSdk is called below.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);

        // Initialize the SDK with a completion listener
        final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        sdk.setMediationProvider("max");

        // The callback below does all the ad setup. Until it fires, both maps are empty.
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // When consent applies, only the InitSDK_GDPR message is sent and no consent is
                // recorded; AcceptGdpr records it later. In the other two states, consent is set
                // to true at once.
                if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.APPLIES) {
                    // Consent is required; notify Unity
                    PrideNorADMsgSender.SendInitMessageToUnity(ApplovinAdapter.this.sdk, ADMessage.InitSDK_GDPR, ApplovinAdapter.this.sdk + " InitSDK_GDPR");

                    Log.d("PrideNorADS", ApplovinAdapter.this.sdk + " ConsentDialogState:APPLIES");
                } else if (configuration.getConsentDialogState() == AppLovinSdkConfiguration.ConsentDialogState.DOES_NOT_APPLY) {
                    // No need to ask for consent, proceed with initialization
                    AppLovinPrivacySettings.setHasUserConsent(true, mActivity);

                    Log.d("PrideNorADS", ApplovinAdapter.this.sdk + " ConsentDialogState:DOES_NOT_APPLY");
                } else {
                    // Consent dialog state is unknown. Proceed with initialization

                    AppLovinPrivacySettings.setHasUserConsent(true, mActivity);

                    Log.d("PrideNorADS", ApplovinAdapter.this.sdk + " ConsentDialogState:NOT_FOUNT_STATE");
                }
                // Runs in all three consent states, so the ad objects exist even while GDPR
                // consent is still pending.
                InitSDK();
            }
        });
    }

    /**
     * Sends InitSDK_Success to Unity before creating the ad objects, then builds the interstitials
     * and then the rewarded ads.
     */
    private void InitSDK() {
        PrideNorADMsgSender.SendInitMessageToUnity(sdk, ADMessage.InitSDK_Success, sdk + " onSdkInitialized");

        InitInsertAds();

        InitVideoAds();

        Log.d("PrideNorADS", sdk + " onSdkInitialized");
    }

    private void InitInsertAds() {
        // Only creates the ad objects and their listeners. No load starts here; the first loadAd
        // comes from LoadInterstitial.
        for (int i = 0; i < interstitialIds.length(); i++) {
            String insertId = "";
            try {
                // If reading the entry fails, insertId stays "" and an ad is still created and
                // stored under that key.
                insertId = interstitialIds.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener captures this instance, so retries and reloads always target the same
            // unit.
            final MaxInterstitialAd insert = new MaxInterstitialAd(insertId, mActivity);

            insert.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdLoaded");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, ad.getAdUnitId());
                    retryAttemptInsert = 0;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, int errorCode) {
                    Log.d("PrideNorADS", sdk + " onAdLoadFailed:" + adUnitId + ":" + errorCode);
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, adUnitId);

                    // Interstitial ad failed to load
                    // Retry with exponentially higher delays

                    retryAttemptInsert++;
                    // The wait is 2^retryAttemptInsert seconds: 2 s on the first failure, 4 s on
                    // the second, 32 s on the fifth, and 64 s from the sixth on. The counter is
                    // shared by all interstitial units, so one unit's failures lengthen another
                    // unit's wait.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptInsert)));

                    // new Handler() binds to the looper of the thread running this callback. The
                    // retry is posted there and calls loadAd on the same unit.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            insert.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdDisplayed");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Played, ad.getAdUnitId());

                }

                @Override
                public void onAdHidden(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdHidden");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Cancel, ad.getAdUnitId());

                    // Interstitial ad is hidden. Pre-load the next ad
                    insert.loadAd();
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdClicked");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Click, ad.getAdUnitId());
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, int errorCode) {
                    Log.d("PrideNorADS", sdk + " onAdDisplayFailed:" + ad.getAdUnitId() + ":" + errorCode);
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Error, ad.getAdUnitId());

                    // Interstitial ad failed to display. Load the next ad
                    insert.loadAd();
                }
            });

            // If an id appears twice, the later object replaces the earlier one in the map. The
            // earlier object keeps its listener and can still reload itself.
            insertAds.put(insertId, insert);
        }
    }

    private void InitVideoAds() {
        for (int i = 0; i < videoIds.length(); i++) {
            String videoId = "";
            try {
                videoId = videoIds.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Objects come from MaxRewardedAd.getInstance rather than a constructor, unlike the
            // interstitials above.
            final MaxRewardedAd video = MaxRewardedAd.getInstance(videoId, mActivity);

            video.setListener(new MaxRewardedAdListener() {
                public void onRewardedVideoStarted(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onRewardedVideoStarted");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Played, ad.getAdUnitId());
                }

                public void onRewardedVideoCompleted(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onRewardedVideoCompleted");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Cancel, ad.getAdUnitId());
                }

                public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
                    Log.d("PrideNorADS", sdk + " onUserRewarded");
                    // Only records the unit. The reward message to Unity waits for onAdHidden.
                    rewardId = ad.getAdUnitId();
                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdLoaded");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, ad.getAdUnitId());
                    retryAttemptReward = 0;
                }

                @Override
                public void onAdLoadFailed(String adUnitId, int errorCode) {
                    Log.d("PrideNorADS", sdk + " onAdLoadFailed:" + adUnitId + ":" + errorCode);
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, adUnitId);

                    // Rewarded ad failed to load
                    // Retry with exponentially higher delays

                    retryAttemptReward++;
                    // Same doubling as the interstitial retry, with a counter shared by all
                    // rewarded units: 2 s, 4 s, 8 s and so on, up to 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttemptReward)));

                    // Posts the retry on the calling thread's looper, the same way as the
                    // interstitial retry.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.loadAd();
                        }
                    }, delayMillis);
                }

                @Override
                public void onAdDisplayed(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdDisplayed");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Played, ad.getAdUnitId());

                }

                @Override
                public void onAdHidden(final MaxAd ad) {

                    // Example: a reward on unit "A" sets rewardId to "A". When "A" is hidden,
                    // Ad_VideoReward goes out before Ad_Cancel. If no reward was granted, only
                    // Ad_Cancel is sent.
                    if (rewardId != null && rewardId.equals(ad.getAdUnitId())) {
                        Log.d("PrideNorADS", sdk + " sendReward");
                        PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_VideoReward, ad.getAdUnitId());
                    }
                    // The field is cleared on every hide, so a reward is reported at most once,
                    // for the ad that earned it.
                    rewardId = "";
                    Log.d("PrideNorADS", sdk + " onAdHidden");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Cancel, ad.getAdUnitId());

                    // Rewarded ad was hidden. Pre-load the next ad
                    video.loadAd();
                }

                @Override
                public void onAdClicked(final MaxAd ad) {
                    Log.d("PrideNorADS", sdk + " onAdClicked");
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Click, ad.getAdUnitId());
                }

                @Override
                public void onAdDisplayFailed(final MaxAd ad, int errorCode) {
                    Log.d("PrideNorADS", sdk + " onAdDisplayFailed:" + ad.getAdUnitId() + ":" + errorCode);
                    PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Error, ad.getAdUnitId());

                    // Rewarded ad failed to display. Load the next ad
                    video.loadAd();
                }
            });

            // Duplicate ids keep only the last entry in the map, as with the interstitials.
            videoAds.put(videoId, video);
        }
    }

    @Override
    public void LoadVideo(Activity activity, String videoId) {
        super.LoadVideo(activity, videoId);

        if (videoAds.containsKey(videoId)) {
            MaxRewardedAd videoAd = videoAds.get(videoId);

            if (videoAd == null) {
                Log.d("PrideNorADS", sdk + " videoAd " + videoId + "is null");
                return;
            }

            if (videoAd.isReady()) {
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Video, ADMessage.Ad_Loaded, videoId);
            } else {
                // A failure of this load enters the listener's backoff retry loop.
                videoAd.loadAd();
                Log.d("PrideNorADS", sdk + " videoAd " + videoId + "is loading");
            }
        } else {
            Log.d("PrideNorADS", sdk + " videoAd " + videoId + "is not in map");
        }
    }

    @Override
    public void LoadInterstitial(Activity activity, String insertId) {
        super.LoadInterstitial(activity, insertId);

        if (insertAds.containsKey(insertId)) {
            MaxInterstitialAd insertAd = insertAds.get(insertId);

            if (insertAd == null) {
                Log.d("PrideNorADS", sdk + " interstitialAd " + insertId + "is null");
                return;
            }

            if (insertAd.isReady()) {
                PrideNorADMsgSender.SendADMessageToUnity(sdk, AdType.Insert, ADMessage.Ad_Loaded, insertId);
            } else {
                insertAd.loadAd();
                Log.d("PrideNorADS", sdk + " insert " + insertId + "is loading");
            }
        } else {
            Log.d("PrideNorADS", sdk + " interstitialAd " + insertId + "is not in map");
        }
    }

    @Override
    public void ShowRewardVideo(Activity activity, String videoId) {
        super.ShowRewardVideo(activity, videoId);

        if(videoAds.containsKey(videoId)){
            MaxRewardedAd videoAd = videoAds.get(videoId);

            if(videoAd == null){
                Log.d("PrideNorADS", sdk + " videoAd " + videoId + "is null");
                return;
            }

            // A unit that is not ready, or an unknown id, is only logged. Unity gets no message
            // for it.
            if (videoAd.isReady()) {
                videoAd.showAd();
            } else {
                Log.d("PrideNorADS", sdk + " videoAd " + videoId + "not ready");
            }
        }else{
            Log.d("PrideNorADS", sdk + " videoAd " + videoId + "not in map");
        }
    }

    @Override
    public void ShowInterstitial(Activity activity, String insertId) {
        super.ShowInterstitial(activity, insertId);

        if(insertAds.containsKey(insertId)){
            MaxInterstitialAd insertAd = insertAds.get(insertId);

            if(insertAd == null){
                Log.d("PrideNorADS", sdk + " interstitialAd "+ insertId + "is null");
                return;
            }

            if (insertAd.isReady()) {
                insertAd.showAd();
            } else {
                Log.d("PrideNorADS", sdk + " interstitialAd "+ insertId + "not ready");
            }
        }else{
            Log.d("PrideNorADS", sdk + " interstitialAd " + insertId + "not in map");
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

    }

    @Override
    public void onDestory(Activity activity) {
        super.onDestory(activity);

    }

    @Override
    public void AcceptGdpr(Activity activity) {
        super.AcceptGdpr(activity);

        AppLovinPrivacySettings.setHasUserConsent(true, mActivity);

        Log.d("PrideNorADS", "AcceptGdpr");
    }
}
