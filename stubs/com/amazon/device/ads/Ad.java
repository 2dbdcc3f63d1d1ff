/* Stand-in for Amazon's com.amazon.device.ads.Ad: the ad passed to AdListener callbacks. */
package com.amazon.device.ads;

/**
 * An ad, as seen by {@link AdListener}. {@link AdLayout} is one.
 */
public interface Ad {
}
