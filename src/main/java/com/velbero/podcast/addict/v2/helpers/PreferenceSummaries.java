/*
 * Builds the summary text shown under list settings and wires each list preference to its change
 * listener. Every setXxxSummary method, given a non-null context and preference, writes the
 * initial summary from the preference's current entry label and installs the matching listener
 * class; that listener later recomputes the text from the new raw value through lookupEntryLabel.
 * appendSummary gives the summaries the form "base - label", except the font size one, which shows
 * the label alone.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;

public class PreferenceSummaries {

    /**
     * Read once when the class is first loaded, so PodcastAddictApplication.getInstance() must
     * already return the application by then or class initialization fails.
     */
    private static final int orangeLogoColor = PodcastAddictApplication.getInstance().getResources().getColor(R.color.orange_logo);

    public static String appendSummary(String baseSummary, CharSequence actualSummary) {
        // String.valueOf turns a null base into the text "null" instead of throwing.
        StringBuilder res = new StringBuilder(String.valueOf(baseSummary));
        // TextUtils.isEmpty covers both null and empty, so a missing label reads as "?": a base of
        // "Theme" with an empty label gives "Theme - ?".
        res.append(" - ").append(TextUtils.isEmpty(actualSummary) ? "?" : actualSummary);
        return res.toString();
    }

    /**
     * Method finding the label corresponding to a selected entry value.
     * Returns an empty string when no match is found.
     */
    public static String lookupEntryLabel(Context context, int labelArrayId, int desiredLabelIndexArrayId, String selectedEntryValue) {
        // Stays empty when nothing matches or any step throws; callers passing it to appendSummary
        // then show "?".
        String entry = "";
        try {
            Resources resources = context.getResources();
            // The second array holds the raw values that are matched, and the first supplies the
            // label at the same index, so both arrays must list their items in the same order.
            String[] ids = resources.getStringArray(desiredLabelIndexArrayId);
            for (int i = 0; i < ids.length; i++) {
                String id = ids[i];
                // Calling equals on the array element means a null selectedEntryValue matches
                // nothing instead of throwing.
                if (id.equals(selectedEntryValue)) {
                    // Example: if the value sits at index 2 of the value array, the label is
                    // element 2 of the label array, and only the first match is used. A label
                    // array shorter than the matched index throws here, and the catch leaves the
                    // empty string.
                    entry = resources.getStringArray(labelArrayId)[i];
                    break;
                }
            }
        } catch (Exception e) {
            com.a.a.h.a(e);
        }
        return entry;
    }

    /**
     * The initial summary comes from getEntry, the label of the currently stored value, so no
     * lookup is needed; a null context or preference leaves the preference untouched.
     */
    public static void setThemeSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.pref_themeSummary), pref.getEntry()));
            // The listener keeps this context for every later change; ThemeChangeListener also
            // uses it to relaunch PodcastListActivity.
            pref.setOnPreferenceChangeListener(new ThemeChangeListener(context));
        }
    }

    public static void setDisplayModeSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.podcastDisplayModeSettingSummary), pref.getEntry()));
            // DisplayModeChangeListener also broadcasts a podcast display mode update on every
            // change.
            pref.setOnPreferenceChangeListener(new DisplayModeChangeListener(context));
        }
    }

    public static void setEpisodeDisplayModeSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.episodeDisplayModeSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new EpisodeDisplayModeChangeListener(context));
        }
    }

    public static void setMaxEpisodesSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.maxNumberOfEpisodesToDisplaySettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new MaxEpisodesChangeListener(context));
        }
    }

    public static void setFlashHandlingSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.flashHandlingSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new FlashHandlingChangeListener(context));
        }
    }

    public static void setRefreshRateSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.refreshRateSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new RefreshRateChangeListener(context));
        }
    }

    public static void setBatchDownloadLimitSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.batchDownloadLimitSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new BatchDownloadLimitChangeListener(context));
        }
    }

    public static void setAutomaticEnqueueSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.pref_automaticEnqueueSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new AutomaticEnqueueChangeListener(context));
        }
    }

    public static void setTrashSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.trashSettingSummary), pref.getEntry()));
            // TrashChangeListener also stores the value at once and reschedules the auto trash
            // cleanup on each change.
            pref.setOnPreferenceChangeListener(new TrashChangeListener(context));
        }
    }

    public static void setKeepAtMostSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.keepAtMostSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new KeepAtMostChangeListener(context));
        }
    }

    public static void setDeleteOldEpisodesSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.deleteOldEpisodesSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new DeleteOldEpisodesChangeListener(context));
        }
    }

    public static void setRewindDurationSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.playerAutomaticRewindDurationSettingSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new RewindDurationChangeListener(context));
        }
    }

    public static void setPlayerNotificationPrioritySummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.pref_playerNotificationPrioritySummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new PlayerNotificationChangeListener(context));
        }
    }

    public static void setAppNotificationPrioritySummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.pref_appNotificationPrioritySummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new AppNotificationChangeListener(context));
        }
    }

    public static void setFontSizeSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            // No base text is prepended here, matching FontSizeChangeListener, which also sets the
            // bare label.
            pref.setSummary(pref.getEntry());
            pref.setOnPreferenceChangeListener(new FontSizeChangeListener(context));
        }
    }

    public static void setHeadsetDoubleClickSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.pref_headsetDoubleClickSummary), pref.getEntry()));
            pref.setOnPreferenceChangeListener(new HeadsetDoubleClickChangeListener(context));
        }
    }

    public static void setAppLocaleSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.appLocaleSettingSummary), pref.getEntry()));
            // AppLocaleChangeListener later builds its restart warning AlertDialog from this
            // context, so it has to be one that can show a dialog.
            pref.setOnPreferenceChangeListener(new AppLocaleChangeListener(context));
        }
    }

    public static void setConcurrentUpdateSummary(Context context, ListPreference pref) {
        if ((context != null) && (pref != null)) {
            pref.setSummary(appendSummary(context.getString(R.string.concurrentUpdateSettingSummary), pref.getEntry()));
            // ConcurrentUpdateChangeListener passes the same array as labels and values, so its
            // label after a change is the raw value itself.
            pref.setOnPreferenceChangeListener(new ConcurrentUpdateChangeListener(context));
        }
    }
}
