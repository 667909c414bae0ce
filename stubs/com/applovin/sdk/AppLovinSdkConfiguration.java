// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration: not the real SDK. It carries the
// consent state that AppLovinSdk.initializeSdk reports.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentDialogState {
        APPLIES,
        DOES_NOT_APPLY,
        UNKNOWN
    }

    private final ConsentDialogState m_consentDialogState;

    AppLovinSdkConfiguration(ConsentDialogState consentDialogState) {
        m_consentDialogState = consentDialogState;
    }

    public ConsentDialogState getConsentDialogState() {
        return m_consentDialogState;
    }
}
