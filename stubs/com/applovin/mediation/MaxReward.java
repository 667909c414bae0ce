// Stand-in for the AppLovin MAX SDK's MaxReward: not the real SDK. The adapter reads nothing of it.
package com.applovin.mediation;

/**
 * Empty here, unlike the SDK's `MaxReward`, which gives a label and an amount.
 */
public interface MaxReward {
}
