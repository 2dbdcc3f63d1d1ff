package com.velbero.podcast.addict.v2.helpers;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

import java.util.Map;

/**
 * Tools applying language and CPU dependent settings
 */
public class AppLocaleHelper {

    /**
     * Switches off the walled garden test when Chinese ("zh") is among the language codes
     */
    public static void applyLanguageSetting() {
        Map<String, String> language = PodcastAddictApplication.getInstance().getLanguageCodes(false);
        if (language != null) {
            if (language.keySet().contains("zh") || language.values().contains("zh")) {
                AppPreferences.setPerformWalledGardenTest(false);
            }
        }
    }

    /**
     * Used to dynamically set the number of threads used by Podcast Addict
     */
    public static void applyCpuThreadCount() {
        int threadCount = 2;
        try {
            int processorCount = Runtime.getRuntime().availableProcessors();
            threadCount = Math.min(2, processorCount);
        } catch (Exception ignored) {
        }

        AppPreferences.setUpdateConcurrentThreadNumber(threadCount);
    }
}
