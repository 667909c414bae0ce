// Stand-in for the AppLovin MAX SDK's MaxAd: not the real SDK.
package com.applovin.mediation;

/**
 * Only the ad unit id is given here; the SDK's `MaxAd` also gives its format and network name.
 */
public interface MaxAd {
    String getAdUnitId();
}
