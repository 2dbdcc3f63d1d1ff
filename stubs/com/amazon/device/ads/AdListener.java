/* Stand-in for Amazon's com.amazon.device.ads.AdListener: the five ad callbacks. */
package com.amazon.device.ads;

/**
 * Callbacks of an Amazon banner.
 */
public interface AdListener {

    void onAdLoaded(Ad ad, AdProperties properties);

    void onAdFailedToLoad(Ad ad, AdError error);

    void onAdExpanded(Ad ad);

    void onAdCollapsed(Ad ad);

    void onAdDismissed(Ad ad);
}
