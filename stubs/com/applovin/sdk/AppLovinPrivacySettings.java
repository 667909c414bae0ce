// Stand-in for the AppLovin MAX SDK's AppLovinPrivacySettings: not the real SDK. The settings are
// kept in the app's shared preferences; consent is unset (false) until granted.
package com.applovin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppLovinPrivacySettings {

    private static SharedPreferences Prefs(Context context) {
        return context.getSharedPreferences("applovin_privacy", Context.MODE_PRIVATE);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        Prefs(context).edit().putBoolean("age_restricted", isAgeRestrictedUser).apply();
    }

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Prefs(context).edit().putBoolean("consent", hasUserConsent).apply();
    }

    public static boolean hasUserConsent(Context context) {
        return Prefs(context).getBoolean("consent", false);
    }
}
