/* Stand-in for Amazon's com.amazon.device.ads.AdTargetingOptions: the targeting options of a banner request. */
package com.amazon.device.ads;

/**
 * Targeting options passed to {@link AdLayout#loadAd(AdTargetingOptions)}.
 */
public class AdTargetingOptions {

    public AdTargetingOptions enableGeoLocation(boolean enabled) {
        return this;
    }
}
