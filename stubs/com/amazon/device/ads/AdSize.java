/* Stand-in for Amazon's com.amazon.device.ads.AdSize: the banner size constant the app asks for. */
package com.amazon.device.ads;

/**
 * A banner size. SIZE_AUTO fits the banner to the screen.
 */
public final class AdSize {

    public static final AdSize SIZE_AUTO = new AdSize();

    private AdSize() {
    }
}
