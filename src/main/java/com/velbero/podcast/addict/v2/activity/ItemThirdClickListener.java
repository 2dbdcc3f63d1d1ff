/*
 * On a click of its preference, opens podcast artwork for the item id given at construction, and
 * returns true to mark the click as handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class ItemThirdClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The id is fixed in the constructor, so each listener instance serves exactly one item.
     */
    private final long itemId;
    final PodcastPreferencesActivity activity;

    ItemThirdClickListener(PodcastPreferencesActivity activityF, long itemId) {
        this.activity = activityF;
        this.itemId = itemId;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openPodcastArtwork(activity, itemId);
        return true;
    }
}
