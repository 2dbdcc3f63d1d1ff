/*
 * Builds and shows AdMob ads. Banner views get a request from buildAdRequest, which adds the last
 * played podcast category as a keyword. Interstitials come from the one instance held by the
 * application object. showInterstitialAd shows one only if more than 30 minutes have passed since
 * the last display time stored in AppPreferences, so the spacing holds across calls and screens.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

public class AdHelper {

    public static void loadBannerAd(AdView mAdView) {
        if (mAdView != null) {
            // Any Throwable thrown while loading is caught here, so a failed banner load never
            // reaches the calling screen.
            try {
                mAdView.loadAd(buildAdRequest());
            } catch (Throwable e) {
                com.a.a.h.a(e);
            }
        }

    }

    public static AdRequest buildAdRequest() {
        // The emulator and three fixed device IDs are registered as test devices, so requests from
        // them get test ads.
        AdRequest.Builder builder = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("C33C8AF41F77C6F6883F291DE4388C83")
                .addTestDevice("1787062B35838F0C7C53261862244AC7")
                .addTestDevice("3F435BA346EE37AB24880E27B2B9C8CA");

        String cat = null;

        // Reading the preference is guarded, so a failure only drops the keyword and a request is
        // still built and returned.
        try {
            cat = AppPreferences.getLastPlayedPodcastCategory();
            if (!TextUtils.isEmpty(cat)) {
                builder.addKeyword(cat);
            }
        } catch (Exception e) {
            // ignore
        }

        return builder.build();
    }

    public static void showInterstitialAd(Context context) {
        // Ads go out only with a context, with the donate flag off, and when shouldSkipAds()
        // returns true.
        if (context != null && !AppPreferences.isDonate() && shouldSkipAds()) {
            PodcastAddictApplication app = PodcastAddictApplication.getInstance();

            InterstitialAd mInterstitialAd = app.getInterstitialAd();
            // With no interstitial yet, this call only starts loading one, and a later call can
            // show it.
            if (mInterstitialAd == null) {
                app.loadInterstitialAd();
            } else if (mInterstitialAd.isLoaded() && (System.currentTimeMillis() - AppPreferences.getLastInterstitialDisplayTime()) > 30 * DateUtils.MINUTE_IN_MILLIS && NetworkUtils.isConnected(context)) {
                // Reached only when the ad is loaded, the device is connected and more than 30 *
                // MINUTE_IN_MILLIS (1,800,000 ms) have passed. A display 20 minutes ago means
                // nothing is shown.
                mInterstitialAd.show();
                // The time is stored right after show(), so the 30-minute gap counts from this
                // display. requestAd then asks the application for the next ad.
                AppPreferences.setLastInterstitialDisplayTime(System.currentTimeMillis());
                app.requestAd();
            }
        }
    }

    public static boolean shouldSkipAds() {
        // True on any channel other than the Google Play store, and on Google Play only when the
        // application isn't ad-free.
        return PodcastAddictApplication.distributionChannel != StoreType.GOOGLE_PLAY_STORE || !PodcastAddictApplication.getInstance().isAdFree();
    }
}
