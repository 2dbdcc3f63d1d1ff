/*
 * Follow button of the unsupported data transfer dialog: it deletes the current podcast folder
 * tree and switches the download folder to the folder the browser activity is showing, without
 * moving any files.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;

class FolderBrowserFollowListener implements DialogInterface.OnClickListener {
    final UnsupportedDataTransferDialogFragment owner;
    
    FolderBrowserFollowListener(final UnsupportedDataTransferDialogFragment owner) {
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        StorageHelper.deleteRecursively(new File(StorageHelper.getPodcastFolder()));
        // getFragmentActivity must return a StorageFolderBrowserActivity here, or each cast fails
        // with a ClassCastException.
        AppPreferences.setDownloadFolder(((StorageFolderBrowserActivity)this.owner.getFragmentActivity()).currentFolder.getPath());
        // Only when the new folder differs from where browsing began is the podcast folder
        // created, a no-media marker added unless sharing with content libraries is on, and the
        // activity told.
        if (!((StorageFolderBrowserActivity)this.owner.getFragmentActivity()).initialFolder.equals(AppPreferences.getDownloadFolder())) {
            StorageHelper.getDirectory(StorageHelper.getPodcastFolder());
            if (!AppPreferences.isShareWithContentLibraries()) {
                FileTools.createNoMediaFile(StorageHelper.getPodcastFolder());
            }
            ((StorageFolderBrowserActivity)this.owner.getFragmentActivity()).onFolderChanged();
        }
    }
}
