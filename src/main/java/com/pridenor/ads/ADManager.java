/*
 * Holds a static registry of ad adapters keyed by SDK name and forwards calls to them. Init parses
 * a JSON array of SDK configs, creates an adapter for each supported name and initializes it.
 * Every later call names an SDK, looks up its adapter and forwards the request with the stored
 * activity. The lifecycle and consent methods instead go to every registered adapter. All of this
 * work is posted to the activity's UI thread, so Init must have run first to set the activity.
 */
package com.pridenor.ads;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADManager {
    /**
     * Set once by Init and never cleared. Every other method posts through it, so calling any of
     * them before Init dereferences null.
     */
    static Activity m_activity;
    /**
     * Filled from the first config entry inside Init's posted task, so it stays null until that
     * task has run.
     */
    public static String appKey;
    /**
     * Keyed by the "sdk" string from the config. It is read and written only inside tasks posted
     * to the UI thread, which is why a plain HashMap is used without locking.
     */
    static HashMap<String, BaseADS> m_adsList = new HashMap<String, BaseADS>();

    public static void Init(final Activity activity, final String data) {
        // A second Init is ignored, even if the first one's parsing failed or has not run yet.
        if (m_activity != null) {
            Log.w("Unity", "PrideNorADS has inited!");
            return;
        }
        // The activity is stored before the parse is posted, so the guard above takes effect at
        // once rather than after parsing.
        m_activity = activity;

        // Parsing and adapter setup run on the UI thread. When Init is called on that thread,
        // runOnUiThread runs the task at once. From another thread it is queued, and later calls
        // from that thread queue behind it and see the registered adapters.
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // data must be a JSON array of objects, each with an "sdk" name. Malformed
                    // JSON or a missing "sdk" key throws JSONException, caught below. Adapters
                    // registered before the failing entry stay registered.
                    JSONArray sdkList = new JSONArray(data);

                    Log.d("PrideNorADS", " sdk count:" + sdkList.length());

                    // appKey comes only from the first entry, and stays null when the list is empty
                    // or that entry has none. "appkey" on later entries is ignored.
                    appKey = sdkList.length() > 0 ? sdkList.getJSONObject(0).optString("appkey", null) : null;

                    // For example, data [{"sdk":"applovin","appkey":"k"}] gives one entry: it sets
                    // appKey and registers one ApplovinAdapter under "applovin".
                    if (sdkList != null && sdkList.length() > 0) {
                        for (int i = 0; i < sdkList.length(); i++) {
                            BaseADS ads = null;
                            JSONObject sdk = sdkList.getJSONObject(i);
                            String sdkName = sdk.getString("sdk");
                            // "applovin" is the only name with an adapter. Any other name leaves
                            // ads null and is skipped below.
                            switch (sdkName) {
                                case "applovin":
                                    ads = new ApplovinAdapter();
                                    break;
                            }

                            if (ads == null) continue;
                            // The adapter is in the map before its own Init runs. With duplicate
                            // names, the later adapter replaces the earlier one in the map, but
                            // both have been initialized.
                            m_adsList.put(sdkName, ads);
                            ads.Init(m_activity, sdk);
                        }
                    } else {
                        Log.e("PrideNorADS", "sdklist is null or 0 elements!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null for a name that was never registered, so callers drop the request silently.
     */
    private static BaseADS GetADS(String sdk) {
        BaseADS ads = null;
        if (m_adsList.containsKey(sdk)) {
            ads = m_adsList.get(sdk);
        }
        return ads;
    }

    /**
     * Every per-SDK method below follows the same pattern: post to the UI thread, look up the
     * adapter by name, and forward the call with the stored activity if the adapter is found.
     */
    public static void LoadInterstitial(final String sdk, final String insertId) {
        // The try covers only posting the task. An exception thrown later inside run() is raised
        // on the UI thread and never reaches this catch.
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.LoadInterstitial(m_activity, insertId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LoadBanner(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.LoadBanner(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void LoadNative(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.LoadNative(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like LoadInterstitial, keyed by the rewarded ad unit id instead of an interstitial id.
     */
    public static void LoadVideo(final String sdk, final String videoId) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.LoadVideo(m_activity, videoId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowInterstitial(final String sdk, final String insertId) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.ShowInterstitial(m_activity, insertId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ShowBanner, HideBanner, ShowNative and HideNative carry no ad id, only the SDK name.
     */
    public static void ShowBanner(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.ShowBanner(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void HideBanner(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.HideBanner(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ShowNative(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.ShowNative(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void HideNative(final String sdk) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.HideNative(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter decides whether anything is shown. This method reports nothing back itself.
     */
    public static void ShowRewardVideo(final String sdk, final String videoId) {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseADS ads = GetADS(sdk);
                    if (ads != null) {
                        ads.ShowRewardVideo(m_activity, videoId);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onPause, onResume, onDestory and AcceptGdpr go to every registered adapter in HashMap
     * iteration order, which is unspecified. With an empty map they do nothing.
     */
    public static void onPause() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> it = m_adsList.keySet().iterator();
                    while (it.hasNext()) {
                        String sdk = it.next();
                        m_adsList.get(sdk).onPause(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResume() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> it = m_adsList.keySet().iterator();
                    while (it.hasNext()) {
                        String sdk = it.next();
                        m_adsList.get(sdk).onResume(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Neither the map nor m_activity is cleared here, so a later Init is still refused by its
     * guard.
     */
    public static void onDestory() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> it = m_adsList.keySet().iterator();
                    while (it.hasNext()) {
                        String sdk = it.next();
                        m_adsList.get(sdk).onDestory(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards consent to every adapter. An adapter registered after this call does not receive
     * it.
     */
    public static void AcceptGdpr() {
        try {
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Iterator<String> it = m_adsList.keySet().iterator();
                    while (it.hasNext()) {
                        String sdk = it.next();
                        m_adsList.get(sdk).AcceptGdpr(m_activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
