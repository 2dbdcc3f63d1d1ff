/*
 * Sets up the settings screen from a Handler message. Message 1 copies current settings into
 * fields of PreferencesActivity, fills the summaries of list preferences, attaches click and
 * change listeners, removes entries ruled out by the Android version or the donation state, and
 * acts on the intent that launched the activity. Each listener is given this handler and reaches
 * the activity through its activity field. Message 1 then falls through into message 2, which asks
 * a running PlayerTask to rebuild its notification, so sending message 2 alone repeats only that
 * refresh. Keys looked up without a null check must be present in the preferences already loaded
 * into the activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.helpers.PreferenceSummaries;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.MiscUtils;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Built with the no-argument Handler constructor, so messages run on the looper of the creating
 * thread; the preference and view calls below need that to be the UI thread.
 */
class PreferencesInitHandler extends Handler {
    /**
     * Every listener created below reads the activity through this field as handler.activity.
     */
    final PreferencesActivity activity;

    PreferencesInitHandler(PreferencesActivity activity) {
        this.activity = activity;
    }

    /**
     * Message 1 must arrive after the activity has loaded its preference hierarchy, since every
     * step looks keys up in it.
     */
    @Override
    public void handleMessage(Message msg) {
        // A what value other than 1 or 2 matches no case and does nothing.
        switch (msg.what) {
            case 1:
                System.currentTimeMillis();
                // Seven current setting values are copied into the activity's ...Was fields before
                // any listener is attached, so these fields hold the values as they stood when
                // setup ran; each field takes exactly the getter on its own line.
                activity.internalAudioPlayerWas = AppPreferences.isFeedAutoUpdateEnabled();
                activity.audioPlayerWas = AppPreferences.isWifiOnlyUpdate();
                activity.videoPlayerWas = AppPreferences.isWifiOnlyDownload();
                activity.refreshTimeWas = AppPreferences.getFeedAutoUpdateRefreshRate();
                activity.notificationWas = AppPreferences.isStatsEnabled();
                activity.refreshTimeValueWas = AppPreferences.getSpecificTimeUpdate();
                activity.refreshEnabledWas = AppPreferences.isFeedAutoUpdateSpecificTimeEnabled();

                // Each call below sets a list preference's summary through PreferenceSummaries;
                // the cast requires the key to name a ListPreference in the loaded hierarchy.
                PreferenceSummaries.setThemeSummary(activity, (ListPreference) activity.findPreference("pref_Theme"));

                PreferenceSummaries.setDisplayModeSummary(activity, (ListPreference) activity.findPreference("pref_podcastDisplayMode"));

                PreferenceSummaries.setEpisodeDisplayModeSummary(activity, (ListPreference) activity.findPreference("pref_episodeDisplayMode"));

                PreferenceSummaries.setMaxEpisodesSummary(activity, (ListPreference) activity.findPreference("pref_maxNumberOfEpisodesToDisplay"));

                PreferenceSummaries.setFlashHandlingSummary(activity, (ListPreference) activity.findPreference("pref_episodeWebViewFlashDisplay"));

                PreferenceSummaries.setRefreshRateSummary(activity, (ListPreference) activity.findPreference("pref_feedAutoUpdateRefreshRate"));

                PreferenceSummaries.setBatchDownloadLimitSummary(activity, (ListPreference) activity.findPreference("pref_batchDownloadLimit"));

                PreferenceSummaries.setRewindDurationSummary(activity, (ListPreference) activity.findPreference("pref_playerAutomaticRewindDuration"));

                PreferenceSummaries.setAutomaticEnqueueSummary(activity, (ListPreference) activity.findPreference("pref_automaticPlaylist"));

                PreferenceSummaries.setTrashSummary(activity, (ListPreference) activity.findPreference("pref_trashPeriod"));

                PreferenceSummaries.setKeepAtMostSummary(activity, (ListPreference) activity.findPreference("pref_numberOfEpisodeToKeep"));

                PreferenceSummaries.setDeleteOldEpisodesSummary(activity, (ListPreference) activity.findPreference("pref_deleteOldEpisodes"));

                PreferenceSummaries.setPlayerNotificationPrioritySummary(activity, (ListPreference) activity.findPreference("pref_playerNotificationPriority"));

                PreferenceSummaries.setAppNotificationPrioritySummary(activity, (ListPreference) activity.findPreference("pref_appNotificationPriority"));

                PreferenceSummaries.setFontSizeSummary(activity, (ListPreference) activity.findPreference("pref_episodeFontSize"));

                PreferenceSummaries.setHeadsetDoubleClickSummary(activity, (ListPreference) activity.findPreference("pref_headsetDoubleClickAction"));

                PreferenceSummaries.setAppLocaleSummary(activity, (ListPreference) activity.findPreference("pref_appLocaleSelection"));

                PreferenceSummaries.setConcurrentUpdateSummary(activity, (ListPreference) activity.findPreference("pref_updateConcurrentThreadNumber"));

                // Click listeners from here on are attached to keys used without a null check, so
                // each of these keys must exist in the loaded preferences.
                activity.findPreference("pref_equalizer").setOnPreferenceClickListener(new EqualizerClickListener(this));

                activity.findPreference("pref_displayRegistrationActivity").setOnPreferenceClickListener(new ActionOneClickListener(this));

                activity.findPreference("pref_displayTagsActivity").setOnPreferenceClickListener(new ActionBClickListener(this));

                activity.findPreference("pref_displayLanguageSelectionActivity").setOnPreferenceClickListener(new ActionCClickListener(this));

                activity.findPreference("pref_backup").setOnPreferenceClickListener(new ContextClickListener(this));

                activity.findPreference("pref_restore").setOnPreferenceClickListener(new ContextualActionClickListener(this));

                activity.findPreference("pref_fullBackup").setOnPreferenceClickListener(new DownloadRefreshClickListener(this));

                activity.findPreference("pref_fullRestore").setOnPreferenceClickListener(new PlaybackHelperClickListener(this));

                activity.findPreference("pref_refreshTime").setOnPreferenceClickListener(new ShowDialogClickListener(this));

                activity.findPreference("pref_faq").setOnPreferenceClickListener(new FaqClickListener(this));

                activity.findPreference("pref_bugReport").setOnPreferenceClickListener(new BugReportClickListener(this));

                activity.findPreference("pref_newFeature").setOnPreferenceClickListener(new NewFeatureClickListener(this));

                activity.findPreference("pref_blog_podcastAddict").setOnPreferenceClickListener(new BlogClickListener(this));

                activity.findPreference("pref_mail_podcastAddict").setOnPreferenceClickListener(new MailClickListener(this));

                activity.findPreference("pref_twitter_podcastAddict").setOnPreferenceClickListener(new TwitterClickListener(this));

                activity.findPreference("pref_googlePlus_podcastAddict").setOnPreferenceClickListener(new GooglePlusClickListener(this));

                activity.findPreference("pref_facebook_podcastAddict").setOnPreferenceClickListener(new FacebookClickListener(this));

                activity.findPreference("pref_rate_app").setOnPreferenceClickListener(new RateAppClickListener(this));

                // The donate entry is optional: when found it always gets its click listener, and
                // it is removed from the misc category only when ActivityHelper.isDonationUnlocked
                // returns true.
                Preference donate = activity.findPreference("pref_donate");
                if (donate != null) {
                    donate.setOnPreferenceClickListener(new DonateClickListener(this));
                    if (ActivityHelper.isDonationUnlocked(activity)) {
                        PreferenceCategory misc = (PreferenceCategory) activity.findPreference("prefCategory_miscSettingTitle");
                        // Without the misc category the donate entry stays visible even when
                        // donation is unlocked.
                        if (misc != null) {
                            misc.removePreference(donate);
                        }
                    }
                }

                // The second donate entry gets its own listener and is never removed here,
                // whatever the donation state.
                Preference donate2 = activity.findPreference("pref_donate2");
                if (donate2 != null) {
                    donate2.setOnPreferenceClickListener(new ActionTwoClickListener(this));
                }

                activity.findPreference("pref_db_optim").setOnPreferenceClickListener(new OpenLongTaskClickListener(this));

                activity.findPreference("pref_thumbnailCleanup").setOnPreferenceClickListener(new OpenUpdateTaskClickListener(this));

                // Below API 14 the font size entry is taken out of the episode display category;
                // its summary was already set above on the same preference object.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    PreferenceCategory rssCategory = (PreferenceCategory) activity.findPreference("episodeDisplayCategory");
                    // If the category isn't found, the font size entry stays on every API level.
                    if (rssCategory != null) {
                        rssCategory.removePreference(activity.findPreference("pref_episodeFontSize"));
                    }
                }

                activity.findPreference("pref_downloadFolder").setOnPreferenceClickListener(new SecureModeClickListener(this));

                // open source licenses
                activity.findPreference(activity.getString(R.string.licenses)).setOnPreferenceClickListener(new LicensesClickListener(this));

                activity.findPreference("pref_showPodcastNameInGridMode").setOnPreferenceClickListener(new ListModeClickListener(this));

                activity.findPreference("pref_pullToRefresh").setOnPreferenceClickListener(new ResetClickListener(this));

                // playback speed & volume boost
                Preference playbackSpeed = activity.findPreference("pref_playbackSpeedEnabled");
                Preference preferenceSpeed = activity.findPreference("pref_defaultPlaybackSpeed");
                Preference preferenceVolumeBoost = activity.findPreference("pref_defaultPlaybackVolumeBoost");
                Preference preferenceSkipSilence = activity.findPreference("pref_defaultPlaybackSkipSilence");
                // Speed, volume boost and skip silence are handled as a group, and only when all
                // four keys are found; below API 16 all four leave the audio player category,
                // otherwise each gets its listener.
                if (playbackSpeed != null && preferenceSpeed != null && preferenceVolumeBoost != null && preferenceSkipSilence != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        PreferenceCategory audioPlayer = (PreferenceCategory) activity.findPreference("prefCategory_audioPlayer");
                        // Without the audio player category nothing is removed, and the four
                        // entries stay without listeners.
                        if (audioPlayer != null) {
                            audioPlayer.removePreference(playbackSpeed);
                            audioPlayer.removePreference(preferenceSpeed);
                            audioPlayer.removePreference(preferenceVolumeBoost);
                            audioPlayer.removePreference(preferenceSkipSilence);
                        }
                    } else {
                        // The enable switch, volume boost and skip silence react to value changes,
                        // while the default speed entry reacts to clicks.
                        playbackSpeed.setOnPreferenceChangeListener(new AutoPlayChangeListener(this));
                        preferenceSpeed.setOnPreferenceClickListener(new ShowDialog17ClickListener(this));
                        preferenceVolumeBoost.setOnPreferenceChangeListener(new SyncSettingChangeListener(this));
                        // The skip-silence summary embeds the total silence skipped so far,
                        // formatted by MiscUtils.formatDuration; within this method it is set only
                        // at this point.
                        preferenceSkipSilence.setSummary(activity.getString(R.string.defaultPlaybackSkipSilenceSettingSummary, MiscUtils.formatDuration(AppPreferences.getTotalSkippedSilence(), true)));

                        preferenceSkipSilence.setOnPreferenceChangeListener(new SyncSettingTwoChangeListener(this));
                    }
                }

                activity.findPreference("pref_changelog").setOnPreferenceClickListener(new ChangelogClickListener(this));

                activity.findPreference("pref_privacyPolicy").setOnPreferenceClickListener(new PrivacyClickListener(this));

                activity.findPreference("pref_widget").setOnPreferenceClickListener(new SetFlagClickListener(this));

                ((ColorPickerPreference) activity.findPreference("pref_widgetColorPicker")).setOnPreferenceChangeListener(new IntSettingOneChangeListener(this));
                ((ColorPickerPreference) activity.findPreference("pref_widgetButtonsColorPicker")).setOnPreferenceChangeListener(new IntSettingTwoChangeListener(this));
                ((ColorPickerPreference) activity.findPreference("pref_widgetFontColorPicker")).setOnPreferenceChangeListener(new IntSettingThreeChangeListener(this));

                // Builds the version summary from the app version string and the stored version
                // code; for example, a version string "X" and code 7 give "X (build 7)".
                activity.findPreference("pref_version").setSummary(ActivityHelper.getAppVersion(activity) + " (build "+ AppPreferences.getCurrentVersionCode() + ")");

                ((CheckBoxPreference) activity.findPreference("pref_internalAudioPlayerEnabled")).setOnPreferenceChangeListener(new AudioPlayerChangeListener(this));
                ((CheckBoxPreference) activity.findPreference("pref_podcastAutoDownload")).setOnPreferenceChangeListener(new RefreshOnChangeListener(this));
                ((CheckBoxPreference) activity.findPreference("pref_internalVideoPlayerEnabled")).setOnPreferenceChangeListener(new AudioPlayerOffChangeListener(this));
                ((CheckBoxPreference) activity.findPreference("pref_enableHeadsetControl")).setOnPreferenceChangeListener(new PlayerOptionChangeListener(this));
                ((CheckBoxPreference) activity.findPreference("pref_isFeedAutoUpdateSpecificTimeEnabled")).setOnPreferenceChangeListener(new ShowDialog15ChangeListener(this));
                ((CheckBoxPreference) activity.findPreference("pref_lockScreenWidgetEnabled")).setOnPreferenceChangeListener(new ReloadChangeListenerOne(this));
                ((CheckBoxPreference) activity.findPreference("pref_lockScreenWidgetArtworkEnabled")).setOnPreferenceChangeListener(new ReloadChangeListenerTwo(this));
                ((CheckBoxPreference) activity.findPreference("pref_enablePrevNextControls")).setOnPreferenceChangeListener(new ReloadChangeListenerThree(this));
                // The wifi filter list is filled right away from the checkbox's current state,
                // while later toggles go to BooleanActionChangeListener.
                CheckBoxPreference wiFiFiltering = (CheckBoxPreference) activity.findPreference("pref_wifiFiltering");
                wiFiFiltering.setOnPreferenceChangeListener(new BooleanActionChangeListener(this));
                activity.populateWifiFilter(wiFiFiltering.isChecked());

                // A launch with ACTION_MANAGE_NETWORK_USAGE opens straight on the network
                // sub-screen; any exception here is caught so the remaining setup still runs.
                try {
                    Intent intent = activity.getIntent();
                    if (intent != null) {
                        // Calling equals on the constant keeps a null action from throwing.
                        if (Intent.ACTION_MANAGE_NETWORK_USAGE.equals(intent.getAction())) {
                            activity.setPreferenceScreen((PreferenceScreen) activity.findPreference(activity.getString(R.string.network)));
                        }
                    }
                } catch (Exception e){
                    com.a.a.h.a(e);
                }

                // Handle imported configuration file
                try {
                    // A VIEW intent carrying a backup location leads to a restore prompt; any
                    // exception in this block is caught so setup continues.
                    Intent intent = activity.getIntent();
                    if (intent != null) {
                        Uri uri = null;
                        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                            // File and content URIs and http or https URLs are treated alike: each
                            // takes the intent's data as the backup location.
                            String scheme = intent.getScheme();
                            if (scheme.equals(ContentResolver.SCHEME_FILE) || scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                                uri = activity.getIntent().getData();
                            } else if (scheme.equals("http") || scheme.equals("https")) {
                                uri = activity.getIntent().getData();
                            }
                            // A backup file's intent is replaced by an empty one, so later reads of
                            // getIntent in this method see no action, data or extras. Other VIEW
                            // intents, such as the Flattr callback handled below, are kept.
                            if (uri != null) {
                                activity.setIntent(new Intent());
                            }
                        }
                        // uri is non-null only for a VIEW intent with one of the four schemes, and
                        // only its path goes to BackupHelper.confirmRestore, so the scheme and
                        // authority are dropped.
                        if (uri != null) {
                            BackupHelper.confirmRestore(activity, uri.getPath());
                        }
                    }
                } catch (Exception e) {
                    com.a.a.h.a(e);
                }

                // Content libraries sharing
                CheckBoxPreference shareWithLibraries = (CheckBoxPreference) activity.findPreference("pref_shareWithContentLibraries");
                // From here on each optional key is checked for null and skipped when absent.
                if (shareWithLibraries != null) {
                    shareWithLibraries.setOnPreferenceChangeListener(new ServiceToggleChangeListener(this));
                }

                // The sign-in entry is brought up to date by updateFlattrPreference before its
                // listener is attached; that listener also receives the preference itself.
                Preference flattr = activity.findPreference("pref_flattrSignInRevoke");
                if (flattr != null) {
                    activity.updateFlattrPreference(flattr);
                    flattr.setOnPreferenceClickListener(new FlattrSignOutClickListener(this, flattr));
                }

                Preference flattrDialog = activity.findPreference("pref_automaticFlattr");
                if (flattrDialog != null) {
                    flattrDialog.setOnPreferenceClickListener(new ShowDialog24ClickListener(this));
                }

                Preference flattrLink = activity.findPreference("pref_whatIsFlattr");
                if (flattrLink != null) {
                    flattrLink.setOnPreferenceClickListener(new FlattrLinkClickListener(this));
                }

                // The auto-update entry's summary follows the auto-update checkbox, and it is set
                // only when the screen, the entry and the checkbox are all found.
                PreferenceScreen updatesScreen = (PreferenceScreen) activity.findPreference("pref_updatesSetting");
                if (updatesScreen != null) {
                    Preference scheduleUpdate = activity.findPreference("pref_AutoUpdateScreen");
                    if (scheduleUpdate != null) {
                        CheckBoxPreference autoUpdate = (CheckBoxPreference) activity.findPreference("pref_isFeedAutoUpdateEnabled");
                        if (autoUpdate != null) {
                            // A checked box shows the enabled string and an unchecked one the
                            // disabled string; SummaryChangeListener receives both the entry and
                            // its screen for later changes.
                            scheduleUpdate.setSummary(activity.getString(autoUpdate.isChecked() ? R.string.enabled : R.string.disabled));
                            autoUpdate.setOnPreferenceChangeListener(new SummaryChangeListener(this, scheduleUpdate, updatesScreen));
                        }
                    }
                }

                CheckBoxPreference novaLauncher = (CheckBoxPreference) activity.findPreference("pref_novaLauncherTeslaUnreadPlugin");
                if (novaLauncher != null) {
                    novaLauncher.setOnPreferenceChangeListener(new AutoDownloadChangeListener(this));
                }

                // This variable first holds the elapsed time display checkbox, then is reused
                // below for each notification button checkbox.
                CheckBoxPreference signedIn = (CheckBoxPreference) activity.findPreference("pref_elapsedTimeDisplay");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(new ResetDisplayChangeListener(this));
                }

                // One DelayedMessageChangeListener instance serves all six notification button
                // checkboxes, and any of them that isn't found is skipped.
                Preference.OnPreferenceChangeListener delayedUpdate = new DelayedMessageChangeListener(this);
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationPreviousTrack");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationRewind");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationPlayPause");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationFastForward");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationNextTrack");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }
                signedIn = (CheckBoxPreference) activity.findPreference("pref_playerStandardNotificationStop");
                if (signedIn != null) {
                    signedIn.setOnPreferenceChangeListener(delayedUpdate);
                }

                // PlaylistToggleListener receives the checkbox as well as this handler.
                CheckBoxPreference enablePlaylist = (CheckBoxPreference) activity.findPreference("pref_enablePlaylist");
                if (enablePlaylist != null) {
                    enablePlaylist.setOnPreferenceChangeListener(new PlaylistToggleListener(this, enablePlaylist));
                }

                // Handle Flattr return code
                Intent intent = activity.getIntent();
                // A VIEW intent whose data string FlattrHelper.isFlattrUrl accepts opens the
                // prefScreen_flattr screen, then passes the data to handleAuthenticationUri.
                if (intent != null && intent != null) {
                    if (Intent.ACTION_VIEW.equals(intent.getAction()) && FlattrHelper.isFlattrUrl(intent.getDataString())) {
                        activity.openPreferenceScreen("prefScreen_flattr");
                        FlattrHelper.handleAuthenticationUri(activity, intent.getData());
                    }
                    // Independently of the action, a "page" extra names a screen key to open; a
                    // null bundle, a missing page and an empty page are all skipped through
                    // TextUtils.isEmpty.
                    if (intent.getExtras() != null) {
                        final String page = intent.getExtras().getString("page");
                        if (!TextUtils.isEmpty(page)) {
                            activity.openPreferenceScreen(page);
                        }
                    }
                }
                // falls through
            case 2:
                // Reached by message 2 directly and by message 1 after its setup; a null
                // PlayerTask.getInstance result skips the notification refresh.
                PlayerTask player = PlayerTask.getInstance();
                if (player != null) {
                    player.forceNotificationFullUpdate();
                }
                break;
        }
    }
}
