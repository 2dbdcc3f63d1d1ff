/* Stand-in for Amazon's com.amazon.device.ads.AdProperties: the properties passed to AdListener.onAdLoaded. */
package com.amazon.device.ads;

/**
 * Properties of a loaded ad.
 */
public class AdProperties {
}
