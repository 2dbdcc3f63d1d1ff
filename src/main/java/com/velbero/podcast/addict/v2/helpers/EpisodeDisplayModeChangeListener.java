/*
 * Mirrors the podcast display mode listener for episodes: it uses the same displayMode arrays for
 * the label, rewrites the episode display mode summary and broadcasts an episode display mode
 * update.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the episode display mode
 */
class EpisodeDisplayModeChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    EpisodeDisplayModeChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.episodeDisplayModeSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.displayMode_ids, R.array.displayMode_values, (String) newValue)));
        // Sent before the preference stores the new value.
        EventBroadcaster.episodeDisplayModeUpdate(context);
        return true;
    }
}
