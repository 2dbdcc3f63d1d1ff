package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.DownloadStatus;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses where episodes are stored: the internal memory, the SD card, or a folder picked in
 * StorageFolderBrowserActivity. OK moves the downloaded episodes there with
 * ChangeStorageLocationTask, which reports back through onStorageLocationChanged.
 */
public class StorageUnitSelectorActivity extends AbstractActivity {

	/**
	 * The download folder when the screen opened.
	 */
	String currentPath = null;
	/**
	 * The folder chosen on this screen.
	 */
	String selectedPath = null;
	/**
	 * The app folder on the SD card, or null when there is none.
	 */
	String sdCardPath = null;
	/**
	 * Folders the folder browser refuses: the SD card one has its own button.
	 */
	final List invalidPaths = new ArrayList();
	boolean updateRunning = false;
	boolean downloadRunning = false;

	private RadioGroup radioGroup = null;
	private RadioButton sdCardButton = null;
	private RadioButton internalMemoryButton = null;
	private TextView selectedPathView = null;
	private final RadioGroup.OnCheckedChangeListener radioListener = new StorageRadioCheckedListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_unit_selector);
		setTitle(R.string.storageFolder);

		currentPath = AppPreferences.getDownloadFolder();
		selectedPath = currentPath;
		sdCardPath = StorageHelper.getPreferredStorageFolder();
		if (sdCardPath != null) {
			invalidPaths.add(sdCardPath);
		}

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		sdCardButton = (RadioButton) findViewById(R.id.sdCard);
		internalMemoryButton = (RadioButton) findViewById(R.id.internalMemory);
		selectedPathView = (TextView) findViewById(R.id.text);
		((Button) findViewById(R.id.browseButton)).setOnClickListener(new FolderBrowseClickListener(this));
		((Button) findViewById(R.id.okButton)).setOnClickListener(new StorageSelectConfirmListener(this));
		((Button) findViewById(R.id.cancelButton)).setOnClickListener(new StorageSelectCancelListener(this));

		refreshDisplay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDisplay();
	}

	/**
	 * Request 500 is the folder browser opened by FolderBrowseClickListener. Its "folder" extra
	 * holds the chosen folder as a File.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 500) && (resultCode == RESULT_OK) && (data != null)) {
			File folder = (File) data.getSerializableExtra("folder");
			if (folder != null) {
				selectedPath = folder.getPath();
				refreshDisplay();
			}
		}
	}

	/**
	 * Shows the chosen folder and its free space, checks the matching storage unit, and reads
	 * whether an update or a download is running.
	 */
	public void refreshDisplay() {
		updateRunning = app.isUpdateRunning();
		downloadRunning = !dataManager.getEpisodeIdsByDownloadStatus(DownloadStatus.DOWNLOAD_IN_PROGRESS).isEmpty();

		String storagePath = StorageHelper.getStoragePath(this);
		String internalPath = TextUtils.isEmpty(storagePath) ? StorageHelper.externalStoragePath : storagePath;

		// The listener is detached so that checking a button here does not count as a choice.
		radioGroup.setOnCheckedChangeListener(null);
		sdCardButton.setEnabled(sdCardPath != null);
		if ((sdCardPath != null) && sdCardPath.equals(selectedPath)) {
			sdCardButton.setChecked(true);
		} else if (internalPath.equals(selectedPath)) {
			internalMemoryButton.setChecked(true);
		} else {
			radioGroup.clearCheck();
		}
		radioGroup.setOnCheckedChangeListener(radioListener);

		selectedPathView.setText(TextHelper.nullToEmpty(selectedPath) + "\n\n" + getString(R.string.freeSpace) + ": "
				+ MiscUtils.formatSizeOrUnavailable(this, StorageHelper.getAvailableSpace(selectedPath)));
	}

	/**
	 * Called by ChangeStorageLocationTask once the episodes have been moved, or not.
	 */
	public void onStorageLocationChanged(boolean changed) {
		if (changed) {
			AppPreferences.setDownloadFolder(selectedPath);
			currentPath = selectedPath;
			// Downloads stay out of the media libraries unless sharing is turned on.
			if (!AppPreferences.isShareWithContentLibraries()) {
				FileTools.createNoMediaFile(StorageHelper.getPodcastFolder());
			}
			finish();
		} else {
			refreshDisplay();
		}
	}

	@Override
	public void onUpdate() {
		refreshDisplay();
	}

	@Override
	public void onEpisodesLoaded(List podcastIds) {
	}
}
