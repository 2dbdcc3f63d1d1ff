/*
 * Parses the entered priority text and stores it on the current podcast. If the last-played
 * playlist is sorted by podcast priority, that playlist is scheduled for an update. A broadcast
 * re-sorts the podcast list, and the summary shows the priority that was stored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;

class PodcastPriorityPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    PodcastPriorityPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {

        String priorityStr = (String) o;

        // Empty text and non-integer text both fall back to priority 1. For example, "" or "abc"
        // store 1 and "5" stores 5. Text beyond the int range, such as "99999999999", also throws
        // NumberFormatException and gives 1.
        int priority = 1;
        if (!TextUtils.isEmpty(priorityStr)) {
            try {
                priority = Integer.valueOf(priorityStr);
            } catch (NumberFormatException e) {
                // Keep the default priority
            }
        }

        PodcastHelper.setPriority(activity.podcast, priority);

        // Only the playlist type of the last played episode is checked. Other playlist types are
        // not rescheduled here, even if they sort by priority.
        final PlaylistType currentPlayListType = AppPreferences.getLastPlayedEpisodeType();
        EpisodeSortOrder sortOrder = AppPreferences.getPlaylistSorting(currentPlayListType);
        if (sortOrder == EpisodeSortOrder.SORT_BY_PODCAST_PRIORITY_ASC ||
                sortOrder == EpisodeSortOrder.SORT_BY_PODCAST_PRIORITY_DESC) {
            PlaylistHelper.schedulePlaylistUpdate(activity, currentPlayListType);
        }

        EventBroadcaster.sortPodcastList(activity);
        // The summary shows the parsed number rather than the raw text, so invalid input shows as
        // 1.
        preference.setSummary(PreferenceSummaries.appendSummary(activity.getString(R.string.podcastPrioritySettingSummary), "" + priority));
        return true;
    }
}
