// Stand-in for Unity's UnityPlayer, which the game's Unity build provides: not Unity. It keeps
// each message sent to the game in order, for the example and the tests to read, and logs it.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as {gameObject, method, message}, oldest first. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] {gameObject, method, message});
        Log.d("Unity", gameObject + "." + method + " " + message);
    }
}
