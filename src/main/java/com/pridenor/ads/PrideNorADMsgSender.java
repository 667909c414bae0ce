/*
 * Builds one JSON object per event and hands its text to `UnityPlayer.UnitySendMessage`. Init
 * reports carry "info", while ad reports carry "type" and "id" instead.
 */
package com.pridenor.ads;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports to the Unity game object "PrideNorADS": OnInitMessage for the SDK's init, OnADMessage
 * for every ad event, each with one JSON object.
 */
public class PrideNorADMsgSender {

    /**
     * A null `info` leaves no "info" key, since `put` with a null value removes the key. A null
     * `msg` throws at `name()`.
     */
    public static void SendInitMessageToUnity(String sdk, ADMessage msg, String info) {
        try {
            JSONObject json = new JSONObject();
            json.put("sdk", sdk);
            json.put("msg", msg.name());
            json.put("info", info);
            UnityPlayer.UnitySendMessage("PrideNorADS", "OnInitMessage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void SendADMessageToUnity(String sdk, AdType type, ADMessage msg, String adUnitId) {
        try {
            // The keys come out in this order, and `ADManagerTest` compares the whole text, so
            // reordering these puts breaks that test.
            JSONObject json = new JSONObject();
            json.put("sdk", sdk);
            json.put("type", type.name());
            json.put("msg", msg.name());
            // A null `adUnitId` leaves no "id" key, so the test's `TakeMessages` shows the event
            // as just its msg.
            json.put("id", adUnitId);
            UnityPlayer.UnitySendMessage("PrideNorADS", "OnADMessage", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
