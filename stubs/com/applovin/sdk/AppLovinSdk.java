// Stand-in for the AppLovin MAX SDK's AppLovinSdk: not the real SDK, and no server is reached.
// initializeSdk reports, on the main looper, the consent state that a test set (UNKNOWN unless set).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    /** The consent state the next initializeSdk reports; a test may set it. */
    public static AppLovinSdkConfiguration.ConsentDialogState consentDialogState =
            AppLovinSdkConfiguration.ConsentDialogState.UNKNOWN;

    private static AppLovinSdk s_instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new AppLovinSdk();
        }
        return s_instance;
    }

    // No mediation provider changes what this stand-in does.
    public void setMediationProvider(String mediationProvider) {
    }

    public static void initializeSdk(Context context, final SdkInitializationListener listener) {
        final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration(consentDialogState);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
