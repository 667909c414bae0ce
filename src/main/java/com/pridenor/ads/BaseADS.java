/*
 * Defines every call an ad SDK adapter can receive, covering loads, shows, banners, natives,
 * lifecycle and consent. After `Init`, both id lists are set, so an overriding method can read
 * them without a null check.
 */
package com.pridenor.ads;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The base of every adapter. Init keeps the config entry's ad unit ids; every other call does
 * nothing unless the adapter overrides it.
 */
public abstract class BaseADS {
    /**
     * Both are null until `Init`; after it they are never null, at worst empty.
     */
    protected JSONArray interstitialIds;
    protected JSONArray videoIds;

    /**
     * A second call replaces both lists. `param` must not be null.
     */
    public void Init(Activity activity, JSONObject param) {
        interstitialIds = GetIds(param, "interstitialIds");
        videoIds = GetIds(param, "videoIds");
    }

    // A missing list is empty.
    private static JSONArray GetIds(JSONObject param, String name) {
        // `optJSONArray` also returns null when the key holds something other than an array, so
        // that case gives an empty list too.
        JSONArray ids = param.optJSONArray(name);
        return ids != null ? ids : new JSONArray();
    }

    public void LoadInterstitial(Activity activity, String insertId) {
    }

    public void ShowInterstitial(Activity activity, String insertId) {
    }

    public void LoadVideo(Activity activity, String videoId) {
    }

    public void ShowRewardVideo(Activity activity, String videoId) {
    }

    public void LoadBanner(Activity activity) {
    }

    public void ShowBanner(Activity activity) {
    }

    public void HideBanner(Activity activity) {
    }

    public void LoadNative(Activity activity) {
    }

    public void ShowNative(Activity activity) {
    }

    public void HideNative(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    public void AcceptGdpr(Activity activity) {
    }
}
