/*
 * Per-podcast settings screen built from the podcast_preferences XML. It loads the podcast whose
 * id arrives in the launching intent, attaches a change or click listener to each preference, and
 * then fills every widget from AppPreferences. Five override toggles (display, download, player,
 * playlist, cleanup) gate groups of per-podcast settings. The package-level apply...Override
 * methods store a toggle and, when it is switched off, remove that group's per-podcast values and
 * call the matching refresh method so the widgets show what AppPreferences returns afterwards. A
 * managed dialog with id 19 edits the playback offset.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.velbero.podcast.addict.v2.AutoDownloadMode;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.view.SeekBarPreference;

/**
 * Podcast preferences activity
 */
@SuppressWarnings("deprecation")
public class PodcastPreferencesActivity extends PreferenceActivity {

	/**
	 * Resolved once in onCreate and then read by setupPreferences, the apply methods and the
	 * offset dialog; unlike most fields it is package-private.
	 */
	Podcast podcast = null;

	/**
	 * Each override toggle is a CheckBoxPreference below API 14 and a SwitchPreference from API 14
	 * on, and setupPreferences casts it to match.
	 */
	private Preference overrideDownloadPref = null;
	private Preference overridePlayerPref = null;
	private Preference overridePlaylistPref = null;
	private Preference overrideCleanupPref = null;
	private Preference overrideDisplayPref = null;
	private Preference episodeFilteringPref = null;
	private Preference customTagPref = null;
	private Preference customArtworkPref = null;

	/**
	 * These per-podcast widgets stay null when overrides are disabled for the podcast, which is
	 * why every refresh method tests them for null before use.
	 */
	private CheckBoxPreference autoDownloadPref = null;
	private ListPreference batchLimitPref = null;
	private CheckBoxPreference downloadOldFirstPref = null;

	private CheckBoxPreference markReadPref = null;
	private ListPreference rewindPref = null;

	private ListPreference automaticPlaylistPref = null;
	private CheckBoxPreference automaticDequeuePref = null;

	private CheckBoxPreference deleteWhenDonePref = null;
	private ListPreference keepEpisodesPref = null;
	private ListPreference deleteOldPref = null;

	private Preference offsetPref = null;
	private SeekBarPreference jumpBackwardPref = null;
	private SeekBarPreference jumpForwardPref = null;

	private CheckBoxPreference artworkDisplayPref = null;
	EditTextPreference customNamePref = null;
	private EditTextPreference priorityPref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();
		// Bundle.getLong yields 0 when the key is missing; setupPreferences calls
		// podcast.getKey(), so the id must resolve to a podcast.
		final Long podcastId = extras.getLong("podcastId");
		podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
		setTitle(PodcastHelper.getPodcastTitle(podcast));
		// The XML must be inflated before setupPreferences, because every findPreference lookup
		// there searches this hierarchy.
		addPreferencesFromResource(R.xml.podcast_preferences);
		setupPreferences();
	}

	/**
	 * Pushes stored values into all widgets; it runs once at the end of setupPreferences, after
	 * every listener is attached.
	 */
	private void refreshPreferences() {
		final long podcastId = podcast.getKey();
		refreshPriority(podcastId);
		refreshCustomName(podcastId);
		refreshArtworkDisplay(podcastId);
		refreshDownloadSettings(podcastId);
		refreshPlayerSettings(podcastId);
		refreshPlaylistSettings(podcastId);
		refreshCleanupSettings(podcastId);
	}

	@TargetApi(14)
	private void setupPreferences() {

		// DISPLAY_HOME_AS_UP makes the home item reach onOptionsItemSelected, which routes it to
		// navigateUp.
		if (Build.VERSION.SDK_INT >= 11) {
			try {
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			} catch (Exception e) {
				com.a.a.h.a(e);
			}
		}

		overrideDownloadPref = (Preference) findPreference("pref_override_download");
		overridePlayerPref = (Preference) findPreference("pref_override_player");
		overridePlaylistPref = (Preference) findPreference("pref_override_playlist");
		overrideCleanupPref = (Preference) findPreference("pref_override_automaticCleanup");
		overrideDisplayPref = (Preference) findPreference("pref_override_display");

		final long podcastId = podcast.getKey();

		// The playlist toggle is greyed out when playlists are off globally, but its listener and
		// checked state are still set below when overrides are allowed.
		if (!AppPreferences.isPlaylistEnabled()) {
			overridePlaylistPref.setEnabled(false);
		}

		if (!PodcastHelper.isOverrideDisabled(podcast)) {

			// The cast must match the widget class the XML yields on this API level; the other
			// cast would throw ClassCastException.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				((CheckBoxPreference) overrideDownloadPref).setOnPreferenceChangeListener(new PodcastPrefBooleanListenerOne(this));
				((CheckBoxPreference) overridePlayerPref).setOnPreferenceChangeListener(new BooleanCachePreferenceListener(this));
				((CheckBoxPreference) overridePlaylistPref).setOnPreferenceChangeListener(new DisplayPreferenceListener(this));
				((CheckBoxPreference) overrideCleanupPref).setOnPreferenceChangeListener(new BooleanOptionPreferenceListenerA(this));
				((CheckBoxPreference) overrideDisplayPref).setChecked(AppPreferences.isOverrideDisplay(podcastId));
				((CheckBoxPreference) overrideDownloadPref).setChecked(AppPreferences.isOverrideDownload(podcastId));
				((CheckBoxPreference) overridePlayerPref).setChecked(AppPreferences.isOverridePlayer(podcastId));
				((CheckBoxPreference) overridePlaylistPref).setChecked(AppPreferences.isOverridePlaylist(podcastId));
				((CheckBoxPreference) overrideCleanupPref).setChecked(AppPreferences.isOverrideAutomaticCleanup(podcastId));
			} else {
				((SwitchPreference) overrideDownloadPref).setOnPreferenceChangeListener(new BooleanOptionPreferenceListenerB(this));
				((SwitchPreference) overridePlayerPref).setOnPreferenceChangeListener(new BooleanOptionPreferenceListenerC(this));
				((SwitchPreference) overridePlaylistPref).setOnPreferenceChangeListener(new BooleanOptionPreferenceListenerD(this));
				((SwitchPreference) overrideCleanupPref).setOnPreferenceChangeListener(new BooleanOptionPreferenceListenerE(this));
				((SwitchPreference) overrideDisplayPref).setChecked(AppPreferences.isOverrideDisplay(podcastId));
				((SwitchPreference) overrideDownloadPref).setChecked(AppPreferences.isOverrideDownload(podcastId));
				((SwitchPreference) overridePlayerPref).setChecked(AppPreferences.isOverridePlayer(podcastId));
				((SwitchPreference) overridePlaylistPref).setChecked(AppPreferences.isOverridePlaylist(podcastId));
				((SwitchPreference) overrideCleanupPref).setChecked(AppPreferences.isOverrideAutomaticCleanup(podcastId));
			}

			// Looked up only in this branch, so with overrides disabled these fields stay null and
			// the refresh methods skip them.
			autoDownloadPref = (CheckBoxPreference) findPreference("pref_podcastAutoDownload_X");
			batchLimitPref = (ListPreference) findPreference("pref_batchDownloadLimit_X");
			downloadOldFirstPref = (CheckBoxPreference) findPreference("pref_downloadOldEpisodesFirst_X");

			markReadPref = (CheckBoxPreference) findPreference("pref_markReadWhenDonePlaying_X");
			rewindPref = (ListPreference) findPreference("pref_playerAutomaticRewindDuration_X");

			automaticPlaylistPref = (ListPreference) findPreference("pref_automaticPlaylist_X");
			automaticDequeuePref = (CheckBoxPreference) findPreference("pref_automaticDequeue_X");

			deleteWhenDonePref = (CheckBoxPreference) findPreference("pref_deleteWhenDonePlaying_X");
			keepEpisodesPref = (ListPreference) findPreference("pref_numberOfEpisodeToKeep_X");
			deleteOldPref = (ListPreference) findPreference("pref_deleteOldEpisodes_X");

			offsetPref = (Preference) findPreference("pref_podcastOffset_X");
			jumpBackwardPref = (SeekBarPreference) findPreference("pref_jumpBackward_X");
			jumpForwardPref = (SeekBarPreference) findPreference("pref_jumpForward_X");

			autoDownloadPref.setOnPreferenceChangeListener(new ServiceRefreshPreferenceListener(this));
			batchLimitPref.setOnPreferenceChangeListener(new BatchDownloadLimitPrefListener(this));
			downloadOldFirstPref.setOnPreferenceChangeListener(new PodcastPrefBooleanListenerTwo(this));

			markReadPref.setOnPreferenceChangeListener(new PodcastPrefBooleanListenerThree(this));
			rewindPref.setOnPreferenceChangeListener(new AutomaticRewindPrefListener(this));

			automaticPlaylistPref.setOnPreferenceChangeListener(new AutomaticEnqueuePrefListener(this));
			automaticDequeuePref.setOnPreferenceChangeListener(new PodcastPrefBooleanListenerFour(this));

			deleteWhenDonePref.setOnPreferenceChangeListener(new PodcastPrefBooleanListenerFive(this));
			keepEpisodesPref.setOnPreferenceChangeListener(new KeepAtMostPrefListener(this));
			deleteOldPref.setOnPreferenceChangeListener(new DeleteOldEpisodesPreferenceListener(this));

			// The offset is edited through a dialog, so it takes a click listener instead of a
			// change listener.
			offsetPref.setOnPreferenceClickListener(new ShowDialogPreferenceListener(this));
			jumpBackwardPref.setOnPreferenceChangeListener(new IntegerCachePreferenceListener(this));
			jumpForwardPref.setOnPreferenceChangeListener(new IntegerSettingPreferenceListener(this));
		} else {
			// With overrides disabled, four toggles are greyed out; the display toggle stays
			// enabled and still gets its listener below.
			overrideDownloadPref.setEnabled(false);
			overridePlayerPref.setEnabled(false);
			overridePlaylistPref.setEnabled(false);
			overrideCleanupPref.setEnabled(false);
		}

		// Attached on both paths, so the display override keeps working even when the other
		// overrides are disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			((CheckBoxPreference) overrideDisplayPref).setOnPreferenceChangeListener(new BooleanSettingPreferenceListener(this));
		} else {
			((SwitchPreference) overrideDisplayPref).setOnPreferenceChangeListener(new BooleanSettingPreferenceListenerAlt(this));
		}

		artworkDisplayPref = (CheckBoxPreference) findPreference("pref_episodeArtworkDisplay_X");

		artworkDisplayPref.setOnPreferenceChangeListener(new NotifyPreferenceListener(this));
		customNamePref = (EditTextPreference) findPreference("pref_podcastCustomName_X");
		customNamePref.setOnPreferenceChangeListener(new CustomTextPreferenceListener(this));

		priorityPref = (EditTextPreference) findPreference("pref_podcastPriority_X");
		priorityPref.setOnPreferenceChangeListener(new PodcastPriorityPreferenceListener(this));

		episodeFilteringPref = (Preference) findPreference("pref_episodeFiltering_X");
		// These three click listeners receive the id directly instead of reading it from the
		// podcast field.
		episodeFilteringPref.setOnPreferenceClickListener(new ItemFirstClickListener(this, podcastId));

		customTagPref = (Preference) findPreference("pref_podcastCustomTag_X");
		customTagPref.setOnPreferenceClickListener(new ItemSecondClickListener(this, podcastId));

		customArtworkPref = (Preference) findPreference("pref_podcastCustomArtwork_X");
		customArtworkPref.setOnPreferenceClickListener(new ItemThirdClickListener(this, podcastId));

		// Runs after the listeners are attached; the programmatic setChecked and setValue calls in
		// the refresh methods do not fire OnPreferenceChangeListener, so no listener reacts to
		// this initial fill.
		refreshPreferences();
	}

	/**
	 * Turning the override on only stores the flag; turning it off also drops the podcast's own
	 * artwork setting, re-reads it into the checkbox and broadcasts an episode display-mode
	 * update.
	 */
	final void applyDisplayOverride(long podcastId, boolean value) {
		AppPreferences.setOverrideDisplay(podcastId, value);
		if (!value) {
			AppPreferences.removeEpisodeArtworkDisplay(podcastId);
			refreshArtworkDisplay(podcastId);
			EventBroadcaster.episodeDisplayModeUpdate(this);
		}
	}

	/**
	 * Same pattern for the three download settings; the broadcast carries the key of this screen's
	 * podcast rather than the podcastId argument.
	 */
	final void applyDownloadOverride(long podcastId, boolean value) {
		AppPreferences.setOverrideDownload(podcastId, value);
		if (!value) {
			AppPreferences.removePodcastAutoDownload(podcastId);
			AppPreferences.removeBatchDownloadLimit(podcastId);
			AppPreferences.removeDownloadOldEpisodesFirst(podcastId);
			refreshDownloadSettings(podcastId);
			EventBroadcaster.podcastAutoDownloadSettingsChanged(this, podcast.getKey());
		}
	}

	/**
	 * Turning the player override off also clears the offset; refreshPlayerSettings ends by
	 * rewriting the offset summary, so that summary follows too. Unlike the display and download
	 * cases, no broadcast is sent.
	 */
	final void applyPlayerOverride(long podcastId, boolean value) {
		AppPreferences.setOverridePlayer(podcastId, value);
		if (!value) {
			AppPreferences.removeMarkReadWhenDonePlaying(podcastId);
			AppPreferences.removeAutomaticRewindDuration(podcastId);
			AppPreferences.removePodcastOffset(podcastId);
			AppPreferences.removeJumpBackward(podcastId);
			AppPreferences.removeJumpForward(podcastId);
			refreshPlayerSettings(podcastId);
		}
	}

	/**
	 * Clears both playlist settings when switched off; no broadcast is sent.
	 */
	final void applyPlaylistOverride(long podcastId, boolean value) {
		AppPreferences.setOverridePlaylist(podcastId, value);
		if (!value) {
			AppPreferences.removeAutomaticPlaylist(podcastId);
			AppPreferences.removeAutomaticDequeue(podcastId);
			refreshPlaylistSettings(podcastId);
		}
	}

	/**
	 * Clears all three cleanup settings when switched off and re-reads them into the widgets.
	 */
	final void applyCleanupOverride(long podcastId, boolean value) {
		AppPreferences.setOverrideAutomaticCleanup(podcastId, value);
		if (!value) {
			AppPreferences.removeDeleteWhenDonePlaying(podcastId);
			AppPreferences.removeNumberOfEpisodesToKeep(podcastId);
			AppPreferences.removeDeleteOldEpisodes(podcastId);
			refreshCleanupSettings(podcastId);
		}
	}

	/**
	 * Shows the custom name. An unknown id leaves the field unchanged.
	 */
	private void refreshCustomName(long podcastId) {
		if (customNamePref != null) {
			com.velbero.podcast.addict.v2.model.Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
			if (podcast != null) {
				customNamePref.setText(podcast.getCustomName());
			}
		}
	}

	/**
	 * Looks the podcast up again by id instead of using the field; a null result leaves the field
	 * and summary as they were.
	 */
	private void refreshPriority(long podcastId) {
		if (priorityPref != null) {
			com.velbero.podcast.addict.v2.model.Podcast podcast = PodcastAddictApplication.getInstance().getPodcast(podcastId);
			if (podcast != null) {
				// Example: priority 3 sets the text to "3" and the summary to the priority summary
				// string with "3" appended by PreferenceSummaries.
				priorityPref.setText(String.valueOf(podcast.getPriority()));
				priorityPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.podcastPrioritySettingSummary), podcast.getPriority() + ""));
			}
		}
	}

	/**
	 * Every refresh method follows the same three steps: read the podcast's value, hand it to the
	 * matching AppPreferences.setDefault... call, then show it in the widget.
	 */
	private void refreshArtworkDisplay(long podcastId) {
		if (artworkDisplayPref != null) {
			final boolean state = AppPreferences.isEpisodeArtworkDisplayed(podcastId);
			AppPreferences.setDefaultEpisodeArtworkDisplay(state);
			artworkDisplayPref.setChecked(state);
		}
	}

	private void refreshDownloadSettings(long podcastId) {
		if (autoDownloadPref != null) {
			final boolean state = AppPreferences.isPodcastAutoDownload(podcastId);
			AppPreferences.setDefaultPodcastAutoDownload(state);
			autoDownloadPref.setChecked(state);
		}
		if (batchLimitPref != null) {
			final int value = AppPreferences.getBatchDownloadLimit(podcastId);
			AppPreferences.setDefaultBatchDownloadLimit(value);
			batchLimitPref.setValue(String.valueOf(value));
			// getEntry returns the label for the value set on the line above, so setValue must
			// come first or the summary would show the old label; if no entry matches the string,
			// getEntry returns null.
			batchLimitPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.batchDownloadLimitSettingSummary), batchLimitPref.getEntry()));
		}
		if (downloadOldFirstPref != null) {
			final boolean value = AppPreferences.isDownloadOldEpisodesFirst(podcastId);
			AppPreferences.setDefaultDownloadOldEpisodesFirst(value);
			downloadOldFirstPref.setChecked(value);
		}
	}

	private void refreshPlayerSettings(long podcastId) {
		if (markReadPref != null) {
			final boolean value = AppPreferences.isMarkReadWhenDonePlaying(podcastId);
			AppPreferences.setDefaultMarkReadWhenDonePlaying(value);
			markReadPref.setChecked(value);
		}
		if (rewindPref != null) {
			final int value = AppPreferences.getAutomaticRewindDuration(podcastId);
			AppPreferences.setDefaultAutomaticRewindDuration(value);
			rewindPref.setValue(String.valueOf(value));
			rewindPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.playerAutomaticRewindDurationSettingSummary), rewindPref.getEntry()));
		}
		if (jumpBackwardPref != null) {
			final int duration = AppPreferences.getJumpBackward(podcastId);
			AppPreferences.setDefaultJumpBackward(duration);
			jumpBackwardPref.setCurrentValue(duration);
		}
		if (jumpForwardPref != null) {
			final int duration = AppPreferences.getJumpForward(podcastId);
			AppPreferences.setDefaultJumpForward(duration);
			jumpForwardPref.setCurrentValue(duration);
		}
		refreshOffsetSummary(podcastId);
	}

	/**
	 * Package-level rather than private, so callers other than refreshPlayerSettings can update
	 * this summary on its own.
	 */
	final void refreshOffsetSummary(long podcastId) {
		if (offsetPref != null) {
			// Example: an offset of 30 gives the offset summary string with "30" appended.
			int offset = AppPreferences.getPodcastOffset(podcastId);
			offsetPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.podcastOffsetSummary), offset + ""));
		}
	}

	private void refreshPlaylistSettings(long podcastId) {
		if (automaticPlaylistPref != null) {
			final AutoDownloadMode value = AppPreferences.getAutomaticPlaylist(podcastId);
			AppPreferences.setDefaultAutomaticPlaylist(value);
			// The list values are enum ordinals as strings, so the first AutoDownloadMode constant
			// is selected by "0"; reordering the enum changes which entry matches.
			automaticPlaylistPref.setValue(String.valueOf(value.ordinal()));
			automaticPlaylistPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.pref_automaticEnqueueSettingSummary), automaticPlaylistPref.getEntry()));
		}
		if (automaticDequeuePref != null) {
			final boolean value = AppPreferences.isAutomaticDequeue(podcastId);
			AppPreferences.setDefaultAutomaticDequeue(value);
			automaticDequeuePref.setChecked(value);
		}
	}

	private void refreshCleanupSettings(long podcastId) {
		if (deleteWhenDonePref != null) {
			final boolean value = AppPreferences.isDeleteWhenDonePlaying(podcastId);
			AppPreferences.setDefaultDeleteWhenDonePlaying(value);
			deleteWhenDonePref.setChecked(value);
		}
		if (keepEpisodesPref != null) {
			final int value = AppPreferences.getNumberOfEpisodesToKeep(podcastId);
			AppPreferences.setDefaultNumberOfEpisodesToKeep(value);
			keepEpisodesPref.setValue(String.valueOf(value));
			keepEpisodesPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.keepAtMostSettingSummary), keepEpisodesPref.getEntry()));
		}
		if (deleteOldPref != null) {
			final int value = AppPreferences.getDeleteOldEpisodes(podcastId);
			AppPreferences.setDefaultDeleteOldEpisodes(value);
			deleteOldPref.setValue(String.valueOf(value));
			// The entry is passed as is, like the other summaries.
			deleteOldPref.setSummary(PreferenceSummaries.appendSummary(getString(R.string.deleteOldEpisodesSettingSummary), deleteOldPref.getEntry()));
		}

	}

	public void navigateUp() {
		ActivityHelper.openPodcastList(this, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		// The home item exists because setupPreferences enables home-as-up on the action bar.
		case android.R.id.home:
			navigateUp();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return (result);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Tracker failures are swallowed so analytics cannot stop the activity from starting.
		try {
			EasyTracker.getInstance().activityStart(this);
		} catch (Exception e) {
			// Do nothing...
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Same as onStart: a tracker failure does not interrupt stopping.
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
			// Do nothing...
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Managed dialogs are created once and reused, so the text is reset here on every showing
		// to start from the stored offset rather than what was last typed.
		switch (id) {
		case 19: // podcast offset dialog
			// Found by R.id.text, the id onCreateDialog assigns to its EditText.
			final EditText nameEditText = (EditText) dialog.findViewById(R.id.text);
			if (nameEditText != null) {
				nameEditText.setText(AppPreferences.getPodcastOffset(podcast.getKey()) + "");
			}
			break;
		default:
			break;
		}
	}

	@Override
	@TargetApi(14)
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 19: // podcast offset dialog
			// Read once on creation; the cancel listener receives this value together with the
			// field.
			final int offset = AppPreferences.getPodcastOffset(podcast.getKey());
			final EditText input = new EditText(this);
			// TYPE_CLASS_NUMBER without the signed flag gives a digits-only keyboard.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(offset + "");
			input.setId(R.id.text);
			input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.podcastOffsetDialogTitle)).setView(input)
					.setPositiveButton(getString(R.string.yes), new CustomValueDialogListener(this, input))
					.setNegativeButton(getString(R.string.cancel), new ResetValueDialogListener(this, input, offset)).create();
			// The helper gets both the dialog and the field it should focus when the dialog is
			// shown.
			ActivityHelper.setDialogFocusOnShow(getApplicationContext(), (AlertDialog) dialog, input);
			break;
		default:
			break;
		}
		// Null for any id other than 19.
		return (dialog);
	}
}
