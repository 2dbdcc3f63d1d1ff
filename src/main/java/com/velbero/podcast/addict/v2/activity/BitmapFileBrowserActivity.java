/*
 * Restricts the file browser to folders and supported image files, and returns the chosen file's
 * path to the caller as the "url" extra with RESULT_OK.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;

import java.io.File;

public class BitmapFileBrowserActivity extends FileBrowserActivity {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isFileVisible(File file) {
		// Hidden names and invalid paths are dropped first; folders stay visible for navigation,
		// files only when BitmapHelper accepts the name.
		return file != null && !FileTools.isHiddenFile(file.getName()) && !isInvalidPath(file.getAbsolutePath())
				&& (file.isDirectory() || (file.isFile() && BitmapHelper.isSupportedImage(file.getName())));
	}

	/**
	 * Returns the url of the selected file to the calling activity
	 */
	@Override
	protected void onFileSelected(FileBrowserItem selectedFileOrDirectory) {
		final Bundle extras = new Bundle();
		extras.putString("url", selectedFileOrDirectory.getPath());
		final Intent intent = new Intent();
		intent.putExtras(extras);
		// The result is set before finish so the caller receives it.
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
