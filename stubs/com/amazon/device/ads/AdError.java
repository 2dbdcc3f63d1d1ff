/* Stand-in for Amazon's com.amazon.device.ads.AdError: the error passed to AdListener.onAdFailedToLoad. */
package com.amazon.device.ads;

/**
 * Why an ad failed to load.
 */
public class AdError {
}
