/*
 * Provides the application's settings screen, built from the preferences XML. onCreate loads the
 * XML and queues message 1 to PreferencesInitHandler for the remaining setup. onResume recomputes
 * several summaries. onStop compares current AppPreferences values with the "Was" fields and
 * reschedules auto update, resumes the service or changes the analytics opt-out as needed.
 * Numbered dialogs are built in onCreateDialog with dedicated listener classes. Results from the
 * storage selector (202) and the backup chooser (203) arrive in onActivityResult.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.crash.reporting.CrashReporter;
import com.google.analytics.tracking.android.EasyTracker;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.FullRestoreTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.BackupHelper;
import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.FlattrHelper;
import com.velbero.podcast.addict.v2.receiver.PodcastAddictBroadcastReceiver;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.DateFormatter;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.NetworkUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {
	
	/**
	 * Baselines read by onStop: internalAudioPlayerWas is compared with isFeedAutoUpdateEnabled,
	 * refreshEnabledWas with isFeedAutoUpdateSpecificTimeEnabled, audioPlayerWas and
	 * videoPlayerWas with the wifi-only update and download flags, and notificationWas with
	 * isStatsEnabled.
	 */
	boolean internalAudioPlayerWas = false;
	boolean audioPlayerWas = false;
	boolean videoPlayerWas = false;
	boolean notificationWas = false;
	long refreshTimeWas = 0;
	long refreshTimeValueWas = 0;
	boolean refreshEnabledWas = false;
	
	/**
	 * When true, onPause broadcasts a widget settings update.
	 */
	boolean reloadOnPause;
	
	// Wifi filtering
	private List wifiPreferences = new ArrayList();
	
	/**
	 * Messages sent to this handler are queued, so the setup for message 1 runs after onCreate has
	 * returned.
	 */
	final Handler handler = new PreferencesInitHandler(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		System.currentTimeMillis();
		
		setupActionBar();
		// The XML must be loaded before any findPreference lookup in this class can find its keys.
		addPreferencesFromResource(R.xml.preferences);

		handler.sendEmptyMessage(1);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) { 
			case 203: { 
				// data and its "file" extra are read only on RESULT_OK. The extra names the full
				// backup to restore, once the user confirms.
				if (resultCode == RESULT_OK) {
					Bundle extras = data.getExtras();
					String zipFileName = (String) extras.get("file");
					BackupHelper.confirmRestore(this, zipFileName);
				}
				break;
			}
			// 202 is the request code used by openStorageSelector. The restore success dialog is
			// shown whatever the result code.
			case 202: { 
				FullRestoreTask.showRestoreSuccessDialog(this);
				break;
			}
		}
	}

	public void updateFlattrPreferences() {
		updateFlattrPreference(findPreference("pref_flattrSignInRevoke"));
	}
	
	void updateFlattrPreference(Preference flattrRevokeOut) {

		// A null preference skips everything, including enabling the two related flattr options.
		if (flattrRevokeOut != null) {
			// Having a token switches the entry to a revoke action and enables automatic flattr;
			// without one it becomes a sign-in action and both options are disabled.
			boolean hasToken = FlattrHelper.hasAccessToken();
			if (hasToken) {
				flattrRevokeOut.setTitle(R.string.flattrRevokeSettingTitle);
				flattrRevokeOut.setSummary(R.string.flattrRevokeSettingSummary);
			}
			else {
				flattrRevokeOut.setTitle(R.string.flattrSignInSettingTitle);
				flattrRevokeOut.setSummary(R.string.flattrSignInSettingSummary);
			}
			
			Preference auto = findPreference("pref_automaticFlattr");
			if (auto != null) {
				auto.setEnabled(hasToken);
			}
			
			Preference pa = findPreference("pref_flattrPodcastAddict");
			if (pa != null) {
				pa.setEnabled(hasToken);
			}
		}
	}
	
	protected void stopPlayback() {
		PlayerTask playerTask = PlayerTask.getInstance();
		if (playerTask != null) {
			// Nothing happens without a player instance, or when the player is neither playing nor
			// paused; otherwise it only schedules a metadata refresh.
			if (playerTask.isPlaying() ||  playerTask.isPaused()) {
				playerTask.scheduleMetaDataRefresh();
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Any failure setting the action bar options is logged, and the screen keeps working
			// without the home-as-up display.
			try {			
				getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			}
			catch (Exception e) {
				CrashReporter.logException(e);
			}
		}
	}
	
	/**
	 * Properly return to the previous activity
	 */
	public void returnToMain() {
		// Return to main activity.
		ActivityHelper.openPodcastList(this, false);
	}
	
	/**
	 * \brief Defines the submenu behaviour.
	 * \param item the menu item to handle.
	 * \return true if the event was handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {				
			// Home returns to the podcast list and counts as handled; other items use the default
			// handling.
			case android.R.id.home:
				returnToMain();
				ret = true;
				break;
				
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	protected Dialog onCreateDialog(final int dialogId, Bundle args) {
		// Stays null for unknown ids, and for 17 below Ice Cream Sandwich, so no dialog is
		// created.
		Dialog dialog = null;
		switch (dialogId) {
			case 12: {
				// The warning needs args carrying the isAudioPlayer flag. With null args no break
				// is reached, and the flattr dialog of case 24 is built instead.
				if (args != null) {
					// The bundle key is the localized string resource value, so the caller must
					// use the same getString key.
					final boolean isAudioPlayer = args.getBoolean(getString(R.string.isAudioPlayer));
					dialog = new AlertDialog.Builder(this).
					setTitle(getString(R.string.warning)).
					setIcon(android.R.drawable.ic_dialog_alert).
					setMessage(getString(R.string.internalPlayerRunningWarning)).
					setPositiveButton(getString(R.string.yes), new StopPlayerConfirmListener(this, isAudioPlayer)).
					setNegativeButton(getString(R.string.no), new DismissNoOpListener(this)).
					create();
					break;
				}
				// falls through
			}
			case 24: {
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogContainer = inflater.inflate(R.layout.automatic_flattr_dialog, null);
				
				final TextView flattrDetail = (TextView)dialogContainer.findViewById(R.id.detail);
				final SeekBar flattrThreshold = (SeekBar)dialogContainer.findViewById(R.id.seekBar);
				final CheckBox flattrEnabled = (CheckBox)dialogContainer.findViewById(R.id.checkBox);
				
				// The seek bar and checkbox listeners share the detail label. The checkbox
				// listener also receives the seek bar, so toggling can affect the threshold
				// control.
				flattrThreshold.setOnSeekBarChangeListener(new FlattrThresholdSeekListener(this, flattrDetail));
				flattrEnabled.setOnCheckedChangeListener(new CheckedEnableListener(this, flattrDetail, flattrThreshold));
			    
			    AlertDialog dlg = new AlertDialog.Builder(this)
			    .setTitle(getString(R.string.automaticFlattrSettingTitle))
			    .setIcon(R.drawable.flattr)
			    .setView(dialogContainer)
			    .setNegativeButton(getString(R.string.cancel), new NoOpDialogClickListener(this))
			    .setPositiveButton(getString(R.string.ok), new FlattrSettingsSaveListener(this, flattrEnabled, flattrThreshold)).create();
			    
		        // The show listener gets all three controls, because it runs each time the dialog
		        // is shown, after the views exist.
		        dlg.setOnShowListener(new FlattrDialogShowListener(this, flattrThreshold, flattrEnabled, flattrDetail));
		        dialog = dlg;
				break;
			}
			case 15: {
				// Combines today's date with the stored update time, to preset the picker's hour
				// and minute. The 12 or 24 hour mode follows the device setting.
				Calendar cal = DateFormatter.getCalendar(System.currentTimeMillis(), AppPreferences.getSpecificTimeUpdate());
				TimeSetListener timeSetListener = new TimeSetListener(this);
				dialog = new TimePickerDialog(this, timeSetListener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
				dialog.setOnDismissListener(new DialogDismissListener(this));
				break;
			}
			case 17: {
			    // Guarded because the Switch widget in this layout needs API 14 or newer.
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					LayoutInflater speedInflater = LayoutInflater.from(this);
					View speedLayout = speedInflater.inflate(R.layout.speed_adjustment_dialog, null);
					
					final TextView speedLabel = (TextView)speedLayout.findViewById(R.id.speed);
					final SeekBar seekBar = (SeekBar)speedLayout.findViewById(R.id.seekBar);
					Switch speedEnabled = (Switch)speedLayout.findViewById(R.id.switchOnOff);
					// The on/off switch is hidden, so this dialog shows only the speed controls.
					speedEnabled.setVisibility(View.GONE);
					final Button decrease = (Button)speedLayout.findViewById(R.id.decrease);
					final Button increase = (Button)speedLayout.findViewById(R.id.increase);
					
					// The buttons step the shared seek bar, and its change listener keeps the
					// speed label in sync.
					decrease.setOnClickListener(new SeekDecrementListener(this, seekBar));
					increase.setOnClickListener(new SeekIncrementListener(this, seekBar));
					seekBar.setOnSeekBarChangeListener(new SpeedLabelSeekListener(this, speedLabel));

					AlertDialog dlg = new AlertDialog.Builder(this)
				    .setTitle(getString(R.string.speedAdjustment))
				    .setIcon(R.drawable.play_light)
				    .setView(speedLayout)
				    .setNegativeButton(getString(R.string.cancel), new IgnoreClickListener(this))
				    .setPositiveButton(getString(R.string.ok), new SpeedSaveClickListener(this, seekBar)).create();
				    
			        dlg.setOnShowListener(new SpeedDialogShowListener(this, seekBar, speedLabel));
			        dialog = dlg;
				}
				break;
			}
		}
		return dialog;
	}

	/**
	 * Refreshes the refresh time picker with the stored time before it is shown.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
		// Managed dialogs are created once and then reused, so the picker time set in
		// onCreateDialog would go stale. It is reset here from the stored value on every show.
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 15:
				if (dialog instanceof TimePickerDialog) {
					TimePickerDialog timePickerDialog = (TimePickerDialog) dialog;
					Calendar cal = DateFormatter.getCalendar(System.currentTimeMillis(), AppPreferences.getSpecificTimeUpdate());
					timePickerDialog.updateTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
				}
				break;
		}
    }
	
	/**
	 * \brief Called when the activity is resumed.
	 * 
	 * Refreshes the summaries of the displayed preferences.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {

		// Start time used to log how long the summary refresh took.
		long now = System.currentTimeMillis();
		
		// Any exception silently ends the remaining updates. A failure in the download folder
		// summary skips the thumbnail, refresh time, flattr and speed summaries.
		try {
			// The summary reads: the description, a line with the free space of the podcast
			// folder, a blank line, then the folder path.
			String downloadFolderLabel = new StringBuilder(getString(R.string.pref_downloadFolderSummary)).append("\n").append(getString(R.string.freeSpace)).append(": ").append(MiscUtils.formatSizeOrUnavailable(this, StorageHelper.getAvailableSpace(StorageHelper.getPodcastFolder()))).append("\n\n").append(StorageHelper.getPodcastFolder()).toString();
			Preference downloadFolder = (Preference) findPreference("pref_downloadFolder");
			downloadFolder.setSummary(downloadFolderLabel);
			
			updateThumbnailSummary();
			
			// Refresh time
			updateRefreshTimeSummary(AppPreferences.isFeedAutoUpdateSpecificTimeEnabled());
			
			// Flattr settings
			updateFlattrPreferences();	
			
			// Speed adjustment
			updateSpeedSummary();
		}
		catch (Exception e) {
		}

		long delay = System.currentTimeMillis() - now;
		Log.d("PreferencesActivity", "Pref screen resumed in " + delay + "ms");
		
		super.onResume();
	}
	
	public void updateThumbnailSummary() {

		// Thumbnail cleanup button summary
		Preference thumbnailCleanup = (Preference) findPreference("pref_thumbnailCleanup");
		// The size is computed only when the preference exists, because walking the thumbnail
		// folder costs a scan.
		if (thumbnailCleanup != null) {
			long thumbnailFolderSize = StorageHelper.getFolderSize(StorageHelper.getThumbnailFolder());
			thumbnailCleanup.setSummary(getString(R.string.thumbnailCleanupSettingSummary, MiscUtils.formatSizeOrUnavailable(this, thumbnailFolderSize)));
		}	
	}
	
	final void updateSpeedSummary() {
		// Speed adjustment display
		Preference speedAdjustment = (Preference) findPreference("pref_defaultPlaybackSpeed");
		// With a stored speed of 1.5, the summary ends in " (1.5x)".
		speedAdjustment.setSummary(new StringBuilder(getString(R.string.defaultPlaybackPlaybackSpeedSettingSummary)).append(" (").append(AppPreferences.getSpeedAdjustment()).append("x)").toString());
	}

	/**
	 * \brief Called when the activity is paused.
	 * 
	 * Broadcasts a widget settings update when requested.
	 * 
	 */
	@Override
	protected void onPause() {
		
		if (reloadOnPause) {
			EventBroadcaster.updateWidgetSettings(this);
		}
		
		super.onPause();
	}

	/**
	 * \brief Called when the activity is stopped.
	 * 
	 * Applies the changed auto update, wifi and statistics settings.
	 * 
	 */
	@Override
	protected void onStop() {

		// All four auto update values are read together, and any single difference from its
		// baseline reschedules the update once.
		final boolean refreshEnabledNew = AppPreferences.isFeedAutoUpdateEnabled();
		final long refreshTimeNew = AppPreferences.getFeedAutoUpdateRefreshRate();
		final boolean refreshTimeEnabledNew = AppPreferences.isFeedAutoUpdateSpecificTimeEnabled();
		final long refreshTimeValueNew = AppPreferences.getSpecificTimeUpdate();
		
		// If auto refresh properties have changed, reschedule the alarm
		if (internalAudioPlayerWas != refreshEnabledNew || this.refreshTimeWas != refreshTimeNew || refreshEnabledWas != refreshTimeEnabledNew || refreshTimeValueWas != refreshTimeValueNew) {
			NetworkUtils.scheduleAutoUpdate(this); 
		}
		
		// A change to either wifi-only flag resumes the service, so it picks up the new network
		// rules.
		final boolean audioPlayerNew = AppPreferences.isWifiOnlyUpdate();
		final boolean videoPlayerNew = AppPreferences.isWifiOnlyDownload();
		if ((this.audioPlayerWas != audioPlayerNew) || (this.videoPlayerWas != videoPlayerNew)) {
			PodcastAddictBroadcastReceiver.resumeService(this, null);
		}
		
		final boolean notificationNew = AppPreferences.isStatsEnabled();
		if (this.notificationWas != notificationNew) {
			// The current stats setting is passed straight to setAnalyticsOptOut.
			PodcastAddictApplication.getInstance().setAnalyticsOptOut(notificationNew);
		}
		
		super.onStop();
		
		// Tracker errors are ignored, so analytics problems never block stopping or starting the
		// screen.
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		try {
			EasyTracker.getInstance().activityStart(this);
		} catch (Exception e) {
		}
	}
	
	void setInternalPlayerEnabled(boolean audio, boolean enable) {
		String key;
		if (audio) {
			key = "pref_internalAudioPlayerEnabled";
		}
		else {
			key = "pref_internalVideoPlayerEnabled";
		}
		// apply() writes asynchronously. The checkbox is then set directly so the screen matches
		// the new value; the key must name a CheckBoxPreference.
		SharedPreferences.Editor editor = PodcastAddictApplication.getInstance().getPreferences().edit();
		editor.putBoolean(key, enable);		
		editor.apply();
		CheckBoxPreference pref = (CheckBoxPreference) findPreference(key);
		pref.setChecked(enable);
	}
	
	final void updateRefreshTimeSummary(boolean enabled) {
		Preference startingTime = findPreference("pref_refreshTime");
		String hourLabel = getString(R.string.refreshTimeSettingsTitle);
		
		// When enabled, the title becomes the stored time in the locale's format, such as 07:30;
		// otherwise it keeps the generic title.
		if (enabled) {
			// Hour
			long timeStamp = AppPreferences.getSpecificTimeUpdate();
			Calendar cal = DateFormatter.getCalendar(System.currentTimeMillis(), timeStamp);
			hourLabel = DateFormatter.formatTime(this, cal.getTime());
		}
		startingTime.setTitle(hourLabel);
	}
	
	/**
	 * \brief Populate the SSID list.
	 * \param enableWifiFiltering true if the wifi filtering is enabled.
	 */
    final void populateWifiFilter(boolean enableWifiFiltering) {
		// Old network entries are removed first, so repeated calls do not show a network twice.
		clearWifiPreferences();
		
		if (enableWifiFiltering) {
			List<WifiConfiguration> wifiList = NetworkUtils.getConfiguredNetworks(this);
			if (wifiList != null) {
				List<String> enabledSSIDs = AppPreferences.getAuthorizedNetworkIds();
				PreferenceCategory wifiCat = (PreferenceCategory)findPreference("pref_wifiFilteringCategory");
				PreferenceListToggleListener listener = new PreferenceListToggleListener(this);
				for (WifiConfiguration ssidInfo : wifiList) {
					CheckBoxPreference pref = new CheckBoxPreference(this);
					// The key is the network id as a decimal string, such as id 3 giving "3",
					// matched against the stored authorized ids.
					String key = Integer.toString(ssidInfo.networkId);
					if (!TextUtils.isEmpty(key)) {
						pref.setTitle(ssidInfo.SSID);
						pref.setKey(key);
						pref.setOnPreferenceClickListener(listener);
						// Not persisted, so the framework keeps no value under the network id key;
						// the click listener handles the toggles.
						pref.setPersistent(false);
						pref.setChecked(enabledSSIDs.contains(key));
						wifiPreferences.add(pref);
						wifiCat.addPreference(pref);
					}
				}
			} 
			else {
				// A null network list is logged and reported, and the category stays empty.
				Log.e("PreferencesActivity", "Failed to retrieve the SSID list");
				CrashReporter.logException(new Exception("Failed to retrieve the SSID list"));
			}
		}
	}

	private void clearWifiPreferences() {
		if (!wifiPreferences.isEmpty()) {
			PreferenceCategory wifiCat = (PreferenceCategory)findPreference("pref_wifiFilteringCategory");
			for (Object object : wifiPreferences) {
				CheckBoxPreference pref = (CheckBoxPreference) object;
				if (pref != null) {
					wifiCat.removePreference(pref);
				}
			}
		}
	}
	
	void openPreferenceScreen(String preferenceSreenKey) {
		PreferenceScreen preferenceScreen = null;
		final Preference preference = findPreference(preferenceSreenKey);
		// Only a key naming a PreferenceScreen switches the displayed screen; any other key does
		// nothing.
		if ((preference instanceof PreferenceScreen)) {
			preferenceScreen = (PreferenceScreen) preference;
		}

		if (preferenceScreen != null) {
			setPreferenceScreen(preferenceScreen);
		}
	}
	
	/**
	 * Opens the download folder selector
	 */
	public static boolean openStorageSelector(Activity activity, boolean expectResult) {
		if (activity != null) {
			Class activityClass = StorageFolderBrowserActivity.class;
			// With secondary storage the unit selector opens instead of the folder browser. Either
			// one starts at the current download folder.
			if (PodcastAddictApplication.getInstance().hasSecondaryStorage()) {
				activityClass = StorageUnitSelectorActivity.class;
			}
			Intent intent2 = new Intent(activity, activityClass).putExtra("rootFolder", AppPreferences.getDownloadFolder());
			if (expectResult) {
				// Request code 202 matches the case in onActivityResult that shows the restore
				// success dialog.
				activity.startActivityForResult(intent2, 202);
			}
			else {
				activity.startActivity(intent2);
			}
		}
		// Returns true in every case, including a null activity.
		return true;
	}
}
