/*
 * Shows a banner ad inside an activity's ad container. It uses a Google AdView when the
 * application reports Google ads enabled, and an Amazon AdLayout otherwise. initAds must run
 * first: it stores the activity, builds one of the two views inside the view with id adViewLayout,
 * and calls loadAd. Loading, lifecycle calls and visibility changes then act on whichever of
 * adView or adLayout is non-null, and destroyAds tears both down.
 */
package com.velbero.podcast.addict.v2.activity.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.h;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.StoreType;
import com.velbero.podcast.addict.v2.activity.AdViewListener;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.AdHelper;
import com.velbero.podcast.addict.v2.util.MiscUtils;

public class AdHandler
    implements AdListener {
    /**
     * Set only by initAds; while it is null, loadAd does nothing.
     */
    private Activity activity = null;
    protected AdView adView = null;
    protected AdLayout adLayout = null;
    protected ViewGroup adContainer;
    /**
     * When true, loadAd skips loading but leaves any existing ad view in place.
     */
    protected boolean hidden = false;

    /**
     * Re-checks the gating on every call. If donation is unlocked or AdHelper.shouldSkipAds()
     * returns false, the views are destroyed instead of loaded. Load exceptions are swallowed.
     */
    public void loadAd() {
        if (activity != null) {
            if (ActivityHelper.isDonationUnlocked(activity) || !AdHelper.shouldSkipAds()) {
                destroyAds();
            } else {
                if (!hidden) {
                    try {
                        if (adView != null) {
                            AdHelper.loadBannerAd(adView);
                        } else if (adLayout != null) {
                            final AdTargetingOptions options;
                            // Geolocation targeting is turned on only outside the Google Play
                            // channel; on Google Play the Amazon load receives null options.
                            if (PodcastAddictApplication.distributionChannel != StoreType.GOOGLE_PLAY_STORE) {
                                options = new AdTargetingOptions().enableGeoLocation(true);
                            } else {
                                options = null;
                            }
                            adLayout.loadAd(options);
                        }
                    } catch (Exception e) {
                        // skipping
                    }
                }
            }
        }
    }

    /**
     * Each view is torn down in its own try block, so a failure on one does not stop the other;
     * the fields keep their references afterwards.
     */
    public void destroyAds() {
        if (adView != null) {
            try {
                adView.destroy();
            } catch (Exception e) {
                // skipping
            }
        }
        if (adLayout != null) {
            try {
                adLayout.setVisibility(View.GONE);
                adLayout.removeAllViews();
                adLayout.destroy();
            } catch (Exception e) {
                // skipping
            }
        }
    }

    /**
     * Nothing is created or loaded unless the activity is non-null, passes the same gating as
     * loadAd and contains a view with id adViewLayout.
     */
    public void initAds(final Activity activity) {
        this.activity = activity;
        try {
            if (activity != null && !ActivityHelper.isDonationUnlocked(this.activity) && AdHelper.shouldSkipAds()) {
                adContainer = (ViewGroup) this.activity.findViewById(R.id.adViewLayout);// We find the layout.
                if (adContainer != null) {
                    // Only one network is set up per handler, so later methods find at most one of
                    // adView and adLayout non-null.
                    if (PodcastAddictApplication.getInstance().isGoogleAdsEnabled()) {
                        adView = new AdView(activity);
                        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                        adView.setAdSize(AdSize.SMART_BANNER);
                        adView.setAdListener(new AdViewListener(this));
                        adContainer.addView(adView);
                    } else {
                        adLayout = new AdLayout(this.activity, com.amazon.device.ads.AdSize.SIZE_AUTO);
                        adLayout.setTimeout(3000);
                        adContainer.addView(adLayout);
                    }
                    loadAd();
                }
            }
        } catch (Exception e) {
            // Any setup failure destroys whatever was partly built, then logs the error and passes
            // the exception to h.a.
            destroyAds();
            String error = "Failed to initialize the ad banner: " + MiscUtils.getErrorMessage(e);
            Log.e("AdHandler", error);
            h.a(e);
        }
    }

    /**
     * ad callbacks
     */

    @Override
    public void onAdLoaded(Ad ad, AdProperties properties) {
    }

    /**
     * A failed load at once requests another through loadAd, which re-checks the gating and the
     * hidden flag first.
     */
    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        loadAd();
    }

    @Override
    public void onAdCollapsed(Ad ad) {
    }

    @Override
    public void onAdDismissed(Ad ad) {
    }

    @Override
    public void onAdExpanded(Ad ad) {
    }

    /**
     * Acts on the whole container, whereas setAdVisibility acts only on the ad view inside it.
     */
    public void setContainerVisible(boolean set) {
        if (adContainer != null) {
            adContainer.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the Google AdView is resumed; an Amazon layout is left untouched, and any Throwable is
     * ignored.
     */
    public void resumeAds() {
        if (adView != null) {
            try {
                adView.resume();
            } catch (Throwable t) {
                // skipping
            }
        }
    }

    public void pauseAds() {
        if (adView != null) {
            try {
                adView.pause();
            } catch (Throwable t) {
                // skipping
            }
        }
    }

    /**
     * The flag only gates later loadAd calls; the ad view is made visible whatever value is
     * passed.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        setAdVisibility(true);
    }

    public void setAdVisibility(boolean set) {
        if (adView != null) {
            adView.setVisibility(set ? View.VISIBLE : View.GONE);
        } else if (adLayout != null) {
            adLayout.setVisibility(set ? View.VISIBLE : View.GONE);
        }
    }
}
