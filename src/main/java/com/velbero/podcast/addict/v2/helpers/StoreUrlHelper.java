package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

public class StoreUrlHelper {

    /**
     * Get the Play store url based on the current distribution channel
     */
    public static String getPlayStoreUrl() {
        String url = "";
        switch (PodcastAddictApplication.distributionChannel) {
            case GOOGLE_PLAY_STORE:
            case CHROMEOS:
                url = "https://play.google.com/store/apps/details?id=YOUR_APP_ID";
                break;
            case AMAZON:
                url = "http://amazon.com/gp/mas/dl/android?p=YOUR_AMAZON_APP_ID";
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Get the Play market url based on the current distribution channel
     */
    public static String getMarketUrl() {
        String url = "";
        switch (PodcastAddictApplication.distributionChannel) {
            case GOOGLE_PLAY_STORE:
            case CHROMEOS:
                url = "market://details?id=YOUR_APP_ID";
                break;
            case AMAZON:
                url = "amzn://apps/android?p=YOUR_AMAZON_APP_ID";
                break;
            case MOBIROO:
                url = "mma://app/YOUR_MOBIROO_APP_ID";
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Get the Donate Play store url based on the current distribution channel
     */
    public static String getDonateUrl() {
        String url = "";
        switch (PodcastAddictApplication.distributionChannel) {
            case GOOGLE_PLAY_STORE:
            case CHROMEOS:
                url = "https://play.google.com/store/apps/details?id=YOUR_DONATE_APP_ID";
                break;
            case AMAZON:
                url = "http://amazon.com/gp/mas/dl/android?p=YOUR_DONATE_APP_ID";
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * Get the Donate Play market url based on the current distribution channel
     */
    public static String getDonateMarketUrl() {
        String url = "";
        switch (PodcastAddictApplication.distributionChannel) {
            case GOOGLE_PLAY_STORE:
            case CHROMEOS:
                url = "market://details?id=YOUR_DONATE_APP_ID";
                break;
            case AMAZON:
                url = "amzn://apps/android?p=YOUR_DONATE_APP_ID";
                break;
            default:
                break;
        }
        return url;
    }
}
