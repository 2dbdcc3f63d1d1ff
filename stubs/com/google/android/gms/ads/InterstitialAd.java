/* Stand-in for AdMob's com.google.android.gms.ads.InterstitialAd: never holds a loaded ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * A full-screen ad with no ad network behind it: {@link #loadAd(AdRequest)} loads nothing,
 * {@link #isLoaded()} is always false, and {@link #show()} has nothing to show.
 */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.w("InterstitialAd", "show(): no ad loaded");
    }
}
