/* Stand-in for AdMob's com.google.android.gms.ads.AdListener: the callbacks through which AdView and InterstitialAd report a load. */
package com.google.android.gms.ads;

/**
 * Load callbacks; both do nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
