/*
 * Folder picker on top of the file browser: it lists only directories that isInvalidPath does not
 * reject, enables OK only while the current folder is valid, and on OK returns that folder in the
 * "folder" extra of the launching intent with RESULT_OK.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class FolderBrowserActivity extends AbstractFileBrowserActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// OK starts enabled; onFolderChanged later enables it only for valid folders.
		okButton.setEnabled(true);
	}

	@Override
	protected void onFolderChanged(String currentLocation) {
		okButton.setEnabled(!isInvalidPath(currentLocation));
	}

	@Override
	protected void onFileSelected(FileBrowserItem entry) {
	}

	@Override
	protected boolean isFileVisible(File file) {
		return (file != null) && file.isDirectory() && !isInvalidPath(file.getAbsolutePath());
	}

	@Override
	protected void setRootFolder(String path) {
		rootFolder = path;
	}

	@Override
	protected void onOkClicked() {
		Intent intent = getIntent();
		intent.putExtra("folder", currentFolder);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onSelectionCancelled() {
		Intent intent = getIntent();
		// Sets RESULT_CANCELED but, unlike onOkClicked, does not call finish.
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	protected boolean isRootPath(String currentPath) {
		// An empty path and "/" both count as the root.
		return (TextUtils.isEmpty(currentPath) || "/".equals(currentPath));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title.toString());
	}
}
