/*
 * Runs the sequence a game usually makes: init, then load and show an interstitial, then load and
 * show a rewarded video. It prints each message Unity would have received, oldest first. It
 * asserts nothing; the output is for reading. An idle follows every call because callbacks arrive
 * as posted main-looper tasks, so without it a show would find its ad not yet loaded.
 */
package com.pridenor.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part, and no more: a game's activity calls ADManager as Unity's C# code does, and
 * every message that Unity gets is printed. Run: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void PlayAsUnity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ADManager.Init(activity, "[{\"sdk\":\"applovin\",\"appkey\":\"KEY\","
                + "\"interstitialIds\":[\"inter-1\"],\"videoIds\":[\"video-1\"]}]");
        Idle();
        ADManager.LoadInterstitial("applovin", "inter-1");
        Idle();
        ADManager.ShowInterstitial("applovin", "inter-1");
        Idle();
        ADManager.LoadVideo("applovin", "video-1");
        Idle();
        ADManager.ShowRewardVideo("applovin", "video-1");
        Idle();

        // The list is never cleared here, so the init message prints before the ad events.
        for (String[] message : UnityPlayer.messages) {
            System.out.println("Unity got " + message[0] + "." + message[1] + " " + message[2]);
        }
    }

    private static void Idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
