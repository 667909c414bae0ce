/*
 * Drives `ADManager` through its static calls on a Robolectric activity and reads back what
 * `UnityPlayer` recorded, covering init, load, show, reward, retry and consent. The ad and SDK
 * classes post every callback to the main looper, so each test idles the looper before it reads
 * messages. `IdleFor` moves the clock in exact steps to pin the retry delays. `SetUp` puts every
 * static back, because `ADManager`, `UnityPlayer` and the ad classes keep their state in statics
 * shared by all tests.
 */
package com.pridenor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.ads.MaxFullscreenAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentDialogState;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Calls ADManager as Unity does and reads what Unity received from the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ADManagerTest {
    /**
     * One applovin entry with one id per list; inter-1 and video-1 are the ids the tests load and
     * show.
     */
    private static final String CONFIG = "[{\"sdk\":\"applovin\",\"appkey\":\"KEY\","
            + "\"interstitialIds\":[\"inter-1\"],\"videoIds\":[\"video-1\"]}]";

    private Activity m_activity;

    @Before
    public void SetUp() {
        // `ADManager` ignores a second `Init`, as `OnlyTheFirstInitCounts` shows, so without this
        // reset every test after the first would run on the first test's state.
        ADManager.m_activity = null;
        ADManager.m_adsList.clear();
        ADManager.appKey = null;
        UnityPlayer.messages.clear();
        // These knobs are static and would otherwise leak from a test that set them.
        AppLovinSdk.consentDialogState = ConsentDialogState.UNKNOWN;
        MaxFullscreenAd.noFill = false;
        MaxFullscreenAd.userClicks = false;
        MaxFullscreenAd.userClosesEarly = false;
        // `setup()` takes the activity through create, start and resume.
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Leaves only what the test's own calls send. The idle must come before the clear, because
     * init's result arrives in a posted task.
     */
    private void Init(String config) {
        ADManager.Init(m_activity, config);
        Idle();
        UnityPlayer.messages.clear();
    }

    /**
     * Runs every main-looper task that is due now, including tasks those tasks post, but no
     * delayed task whose time has not come.
     */
    private static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the clock by `millis` and runs what falls due; a step of 1999 then 1 is how a test
     * pins a delay to exactly 2000 ms.
     */
    private static void IdleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Each message Unity got, as "msg" or "msg:id"; the list is emptied. */
    private static List<String> TakeMessages() throws Exception {
        // For example, {"msg":"Ad_Loaded","id":"inter-1"} becomes "Ad_Loaded:inter-1", while an
        // init message, having no id, is just its msg.
        List<String> result = new ArrayList<String>();
        for (String[] message : UnityPlayer.messages) {
            JSONObject json = new JSONObject(message[2]);
            result.add(json.getString("msg") + (json.has("id") ? ":" + json.getString("id") : ""));
        }
        UnityPlayer.messages.clear();
        return result;
    }

    /**
     * Reads without removing, so it must be called before `TakeMessages` empties the list.
     */
    private static JSONObject Message(int index) throws Exception {
        return new JSONObject(UnityPlayer.messages.get(index)[2]);
    }

    // Jobs

    @Test
    public void InitRegistersTheAdapterAndReportsSuccess() throws Exception {
        ADManager.Init(m_activity, CONFIG);
        Idle();

        // The adapter is registered under the config's "sdk" value.
        assertTrue(ADManager.m_adsList.get("applovin") instanceof ApplovinAdapter);
        assertEquals("KEY", ADManager.appKey);
        assertEquals("PrideNorADS", UnityPlayer.messages.get(0)[0]);
        assertEquals("OnInitMessage", UnityPlayer.messages.get(0)[1]);
        assertEquals("applovin", Message(0).getString("sdk"));
        // Only `InitSDK_Success` is sent because the consent state is UNKNOWN here; APPLIES would
        // add `InitSDK_GDPR` first.
        assertEquals(Arrays.asList("InitSDK_Success"), TakeMessages());
        // Consent is granted at once where no consent dialog is known to apply.
        assertTrue(AppLovinPrivacySettings.hasUserConsent(m_activity));
    }

    @Test
    public void InterstitialLoadsShowsAndLoadsTheNext() throws Exception {
        Init(CONFIG);
        // With clicks on, each showing adds a click between display and hide.
        MaxFullscreenAd.userClicks = true;

        ADManager.LoadInterstitial("applovin", "inter-1");
        Idle();
        assertEquals("OnADMessage", UnityPlayer.messages.get(0)[1]);
        // The exact text pins the key order sdk, type, msg, id.
        assertEquals("{\"sdk\":\"applovin\",\"type\":\"Insert\",\"msg\":\"Ad_Loaded\",\"id\":\"inter-1\"}",
                UnityPlayer.messages.get(0)[2]);
        assertEquals(Arrays.asList("Ad_Loaded:inter-1"), TakeMessages());

        ADManager.ShowInterstitial("applovin", "inter-1");
        Idle();
        // Display gives `Ad_Played`, the click `Ad_Click` and the hide `Ad_Cancel`; the last
        // `Ad_Loaded` shows that a new load starts after the hide without any call from Unity.
        assertEquals(Arrays.asList("Ad_Played:inter-1", "Ad_Click:inter-1", "Ad_Cancel:inter-1",
                "Ad_Loaded:inter-1"), TakeMessages());
    }

    @Test
    public void RewardedVideoPlaysAndRewardsBeforeItCloses() throws Exception {
        Init(CONFIG);

        ADManager.LoadVideo("applovin", "video-1");
        Idle();
        assertEquals("Video", Message(0).getString("type"));
        assertEquals(Arrays.asList("Ad_Loaded:video-1"), TakeMessages());

        // In `MaxRewardedAd`'s order the messages below are display, video start, completion,
        // reward, hide, then the automatic reload, so completion and hide both give `Ad_Cancel`.
        ADManager.ShowRewardVideo("applovin", "video-1");
        Idle();
        // The first message of a showing says it is playing, not that it was closed.
        assertEquals(Arrays.asList("Ad_Played:video-1", "Ad_Played:video-1", "Ad_Cancel:video-1",
                "Ad_VideoReward:video-1", "Ad_Cancel:video-1", "Ad_Loaded:video-1"), TakeMessages());
    }

    @Test
    public void FailedLoadReportsErrorAndRetriesAfterTwoSeconds() throws Exception {
        Init(CONFIG);
        // With `noFill` the load fails with code 204, which reaches Unity as `Ad_Error`.
        MaxFullscreenAd.noFill = true;

        ADManager.LoadInterstitial("applovin", "inter-1");
        Idle();
        assertEquals(Arrays.asList("Ad_Error:inter-1"), TakeMessages());

        // Fill is back before the retry fires, so the retry's load succeeds.
        MaxFullscreenAd.noFill = false;
        // At 1999 ms nothing has run; one more millisecond reaches the 2000 ms wait and the retry
        // loads.
        IdleFor(1999);
        assertEquals(Arrays.asList(), TakeMessages());
        IdleFor(1);
        assertEquals(Arrays.asList("Ad_Loaded:inter-1"), TakeMessages());
    }

    @Test
    public void AcceptGdprGrantsConsentWhereItApplies() throws Exception {
        // Set before `Init`, since `initializeSdk` reads this knob at the moment it is called.
        AppLovinSdk.consentDialogState = ConsentDialogState.APPLIES;

        ADManager.Init(m_activity, CONFIG);
        Idle();
        // Where consent applies, `InitSDK_GDPR` comes before `InitSDK_Success` and consent stays
        // unset until the game accepts.
        assertEquals(Arrays.asList("InitSDK_GDPR", "InitSDK_Success"), TakeMessages());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(m_activity));

        // The grant is read back with no idle in between, so `AcceptGdpr` applies it on the
        // calling thread.
        ADManager.AcceptGdpr();
        assertTrue(AppLovinPrivacySettings.hasUserConsent(m_activity));
    }

    @Test
    public void LifecycleBannerAndNativeReachTheRegisteredAdapters() throws Exception {
        Init(CONFIG);
        final List<String> calls = new ArrayList<String>();
        // A `BaseADS` that records its calls checks dispatch without any SDK; putting it straight
        // into `m_adsList` bypasses `Init`.
        ADManager.m_adsList.put("recorder", new BaseADS() {
            @Override
            public void onPause(Activity activity) {
                calls.add("onPause");
            }

            @Override
            public void onResume(Activity activity) {
                calls.add("onResume");
            }

            @Override
            public void onDestory(Activity activity) {
                calls.add("onDestory");
            }

            @Override
            public void LoadBanner(Activity activity) {
                calls.add("LoadBanner");
            }
        });

        // Lifecycle calls go to every registered adapter, which the recorder shows by logging them
        // in call order.
        ADManager.onPause();
        ADManager.onResume();
        ADManager.onDestory();
        ADManager.LoadBanner("recorder");
        // The applovin adapter's banner and native calls send nothing to Unity, as the empty list
        // below checks.
        ADManager.LoadBanner("applovin");
        ADManager.ShowBanner("applovin");
        ADManager.HideBanner("applovin");
        ADManager.LoadNative("applovin");
        ADManager.ShowNative("applovin");
        ADManager.HideNative("applovin");
        Idle();

        assertEquals(Arrays.asList("onPause", "onResume", "onDestory", "LoadBanner"), calls);
        assertEquals(Arrays.asList(), TakeMessages());
    }

    @Test
    public void CallsBeforeInitOrForAnUnregisteredSdkDoNothing() throws Exception {
        // Before `Init` there is no activity and no adapter; these calls must neither throw nor
        // send anything.
        ADManager.LoadInterstitial("applovin", "inter-1");
        ADManager.ShowRewardVideo("applovin", "video-1");
        ADManager.onPause();
        ADManager.AcceptGdpr();

        Init(CONFIG);
        // admob was never registered, so these calls are ignored.
        ADManager.LoadInterstitial("admob", "inter-1");
        ADManager.LoadVideo("admob", "video-1");
        ADManager.ShowBanner("admob");
        Idle();

        assertEquals(Arrays.asList(), TakeMessages());
    }

    // Init rules

    @Test
    public void OnlyTheFirstInitCounts() throws Exception {
        Init(CONFIG);

        // The whole second config is ignored: appKey stays KEY, and video-2 is unknown, so its
        // load sends nothing.
        ADManager.Init(m_activity, "[{\"sdk\":\"applovin\",\"appkey\":\"OTHER\",\"videoIds\":[\"video-2\"]}]");
        Idle();

        assertEquals("KEY", ADManager.appKey);
        assertEquals(Arrays.asList(), TakeMessages());
        ADManager.LoadVideo("applovin", "video-2");
        Idle();
        assertEquals(Arrays.asList(), TakeMessages());
    }

    @Test
    public void MalformedJsonRegistersNothing() throws Exception {
        // Cut-off JSON: the parse fails, leaving no adapter, no key and no init message.
        ADManager.Init(m_activity, "[{\"sdk\":");
        Idle();

        assertTrue(ADManager.m_adsList.isEmpty());
        assertNull(ADManager.appKey);
        assertEquals(Arrays.asList(), TakeMessages());
    }

    @Test
    public void UnknownSdkRegistersNothing() throws Exception {
        // An sdk name with no adapter is skipped without any message, even with a valid key and
        // ids.
        ADManager.Init(m_activity, "[{\"sdk\":\"admob\",\"appkey\":\"KEY\",\"videoIds\":[\"video-1\"]}]");
        Idle();

        assertTrue(ADManager.m_adsList.isEmpty());
        assertEquals(Arrays.asList(), TakeMessages());
    }

    @Test
    public void ConsentIsGrantedWhereItDoesNotApply() throws Exception {
        // DOES_NOT_APPLY grants consent at once, as UNKNOWN does, and sends no `InitSDK_GDPR`.
        AppLovinSdk.consentDialogState = ConsentDialogState.DOES_NOT_APPLY;

        ADManager.Init(m_activity, CONFIG);
        Idle();

        assertEquals(Arrays.asList("InitSDK_Success"), TakeMessages());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(m_activity));
    }

    @Test
    public void AMissingIdListIsEmpty() throws Exception {
        // This config has no interstitialIds, so inter-1 is in no list and its load is ignored,
        // while video-1 loads.
        Init("[{\"sdk\":\"applovin\",\"appkey\":\"KEY\",\"videoIds\":[\"video-1\"]}]");

        ADManager.LoadInterstitial("applovin", "inter-1");
        ADManager.LoadVideo("applovin", "video-1");
        Idle();

        assertEquals(Arrays.asList("Ad_Loaded:video-1"), TakeMessages());
    }

    // Load and show rules

    @Test
    public void LoadOfALoadedAdReportsLoadedAtOnceWithoutANewLoad() throws Exception {
        Init(CONFIG);
        ADManager.LoadInterstitial("applovin", "inter-1");
        Idle();
        TakeMessages();
        // With `noFill` on, any new load would fail, so an `Ad_Loaded` and no later `Ad_Error`
        // prove that no second load was made.
        MaxFullscreenAd.noFill = true;

        ADManager.LoadInterstitial("applovin", "inter-1");
        // This arrives before any idle, so the answer for an ad that is already loaded is sent
        // from the call itself.
        assertEquals(Arrays.asList("Ad_Loaded:inter-1"), TakeMessages());
        Idle();
        assertEquals(Arrays.asList(), TakeMessages());
    }

    @Test
    public void ShowOfAnAdNotLoadedOrNotInTheConfigSendsNothing() throws Exception {
        Init(CONFIG);

        // Nothing has loaded yet, so the first two shows send nothing; inter-9 and video-9 are not
        // in the config, so their loads and shows are ignored.
        ADManager.ShowInterstitial("applovin", "inter-1");
        ADManager.ShowRewardVideo("applovin", "video-1");
        ADManager.LoadInterstitial("applovin", "inter-9");
        ADManager.ShowInterstitial("applovin", "inter-9");
        ADManager.LoadVideo("applovin", "video-9");
        ADManager.ShowRewardVideo("applovin", "video-9");
        Idle();

        assertEquals(Arrays.asList(), TakeMessages());
    }

    // Reward rules

    @Test
    public void AVideoClosedEarlyAfterARewardedOneSendsNoReward() throws Exception {
        Init(CONFIG);
        ADManager.LoadVideo("applovin", "video-1");
        Idle();
        ADManager.ShowRewardVideo("applovin", "video-1");
        Idle();
        assertTrue(TakeMessages().contains("Ad_VideoReward:video-1"));
        // Turned on only after a rewarded showing, so the test checks that the earlier reward does
        // not carry into the next showing.
        MaxFullscreenAd.userClosesEarly = true;

        // No `LoadVideo` is needed here: the ad reloaded itself after the first hide.
        ADManager.ShowRewardVideo("applovin", "video-1");
        Idle();

        // Closed early, the video gives no completion and no reward, so its one `Ad_Cancel` comes
        // from the hide.
        assertEquals(Arrays.asList("Ad_Played:video-1", "Ad_Played:video-1", "Ad_Cancel:video-1",
                "Ad_Loaded:video-1"), TakeMessages());
    }

    // Retry rules

    @Test
    public void RetryWaitDoublesPerTypeAndResetsOnSuccess() throws Exception {
        Init(CONFIG);
        MaxFullscreenAd.noFill = true;
        ADManager.LoadInterstitial("applovin", "inter-1");
        Idle();
        // The first failure reports at once, and the retry 2000 ms later fails again, giving two
        // `Ad_Error` messages.
        IdleFor(2000);
        assertEquals(Arrays.asList("Ad_Error:inter-1", "Ad_Error:inter-1"), TakeMessages());

        // The second failure waits 4 s; the video's first failure still waits 2 s.
        ADManager.LoadVideo("applovin", "video-1");
        Idle();
        // Both the video's first failure and inter-1's second failure happened at t=2000 ms, so
        // the video retries after 2000 ms and inter-1 after 4000 ms.
        assertEquals(Arrays.asList("Ad_Error:video-1"), TakeMessages());
        MaxFullscreenAd.noFill = false;
        // Trace: 3999 gives nothing, 4000 the video, 5999 nothing, 6000 inter-1, each landing
        // exactly on its due time.
        IdleFor(1999);
        assertEquals(Arrays.asList(), TakeMessages());
        IdleFor(1);
        assertEquals(Arrays.asList("Ad_Loaded:video-1"), TakeMessages());
        IdleFor(1999);
        assertEquals(Arrays.asList(), TakeMessages());
        IdleFor(1);
        assertEquals(Arrays.asList("Ad_Loaded:inter-1"), TakeMessages());

        // After a success the next failure waits 2 s again.
        MaxFullscreenAd.noFill = true;
        // The reload after the hide fails under `noFill`; being the first failure since a success,
        // it is retried after 2000 ms, not 8000.
        ADManager.ShowInterstitial("applovin", "inter-1");
        Idle();
        assertEquals(Arrays.asList("Ad_Played:inter-1", "Ad_Cancel:inter-1", "Ad_Error:inter-1"),
                TakeMessages());
        MaxFullscreenAd.noFill = false;
        IdleFor(2000);
        assertEquals(Arrays.asList("Ad_Loaded:inter-1"), TakeMessages());
    }
}
