package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Picks the download folder. Opened in select mode (by the storage unit selector) it only returns
 * the chosen folder. Otherwise OK makes the chosen folder the download folder, after the user has
 * accepted, in UnsupportedDataTransferDialogFragment, that the episodes already downloaded are
 * deleted rather than moved.
 */
public class StorageFolderBrowserActivity extends FolderBrowserActivity {

	/**
	 * The download folder when the browser opened.
	 */
	String initialFolder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initialFolder = AppPreferences.getDownloadFolder();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onOkClicked() {
		if (selectMode) {
			super.onOkClicked();
		} else if ((currentFolder == null) || currentFolder.getPath().equals(initialFolder)) {
			// Nothing changes
			finish();
		} else {
			ActivityHelper.showDialogFragment(this, new UnsupportedDataTransferDialogFragment());
		}
	}

	/**
	 * Called once the chosen folder has become the download folder.
	 */
	final void onFolderChanged() {
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
