/* Stand-in for AdMob's com.google.android.gms.ads.AdSize: the banner size constant the app asks for. */
package com.google.android.gms.ads;

/**
 * A banner size. SMART_BANNER spans the screen width.
 */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
