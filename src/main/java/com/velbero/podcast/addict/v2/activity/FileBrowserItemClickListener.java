package com.velbero.podcast.addict.v2.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.File;

class FileBrowserItemClickListener implements AdapterView.OnItemClickListener {
	FileBrowserItemClickListener(final AbstractFileBrowserActivity aOwn) {
		owner = aOwn;
	}


	final AbstractFileBrowserActivity owner;

	@Override
	public void onItemClick(final AdapterView parentView, final View view, final int position, final long id){
		// The adapter id, not the view position, indexes fileEntries, so ids must equal list
		// indices. Only a ".." entry at index 0 means going up.
		int index = (int) id;
		FileBrowserItem item = (FileBrowserItem) owner.fileEntries.get(index);

		// Navigate to the parent folder, open a sub folder or select a file
		if ((index == 0) && (item.getName().equals(".."))) {
			String parentFolder = owner.currentFolder.getParent();
			// At the filesystem root getParent returns null. The folder stays unchanged and the
			// failure is reported.
			if (!TextUtils.isEmpty(parentFolder)) {
				owner.currentFolder = new File(parentFolder);
			} else {
				ActivityHelper.showToast(owner, "Failed to access parent folder");
				CrashReporter.reportException(new Exception(
						"Failed to open parent folder: " + (owner.currentFolder == null ? "null" : TextHelper.nullToEmpty(owner.currentFolder.getPath()))));
			}
		} else if (item.isDirectory()) {
			String newPath = item.getPath();
			if (!TextUtils.isEmpty(newPath)) {
				owner.currentFolder = new File(newPath);
			} else {
				ActivityHelper.showToast(owner, "Failed to access folder");
				CrashReporter.reportException(new Exception(
						"Failed to open folder: " + owner.currentFolder.getPath() + "/" + (item.getName() == null ? "" : item.getName())));
			}
		} else {
			owner.onFileSelected(item);
		}

		// update UI
		String path = owner.currentFolder.getPath();
		// This runs after every branch, including a failed navigation or a file pick, so the
		// current folder is always reloaded.
		owner.setActivityTitle(path);
		owner.onFolderChanged(path);
		owner.listFolder(owner.currentFolder);
	}
}
