package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;

public class FolderBrowserActivity extends AbstractFileBrowserActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confirmButton.setEnabled(true);
	}

	@Override
	protected void onPathChanged(String currentLocation) {
		confirmButton.setEnabled(!isExcludedPath(currentLocation));
	}

	@Override
	protected void onEntryClicked(FileBrowserItem entry) {
	}

	@Override
	protected boolean isSelectableFolder(File file) {
		return (file != null) && file.isDirectory() && !isExcludedPath(file.getAbsolutePath());
	}

	@Override
	protected void setCurrentPath(String path) {
		currentPath = path;
	}

	@Override
	protected void confirmSelection() {
		Intent intent = getIntent();
		intent.putExtra("folder", selectedFolder);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void cancelSelection() {
		Intent intent = getIntent();
		setResult(RESULT_CANCELED, intent);
	}

	@Override
	protected boolean isRootPath(String currentPath) {
		return (TextUtils.isEmpty(currentPath) || "/".equals(currentPath));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title.toString());
	}
}
