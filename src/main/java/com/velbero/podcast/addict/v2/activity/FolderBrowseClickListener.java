/*
 * Opens the folder browser in selection mode, choosing its starting folder and passing the
 * activity's invalid paths along; the chosen result comes back to the activity under request code
 * 500.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.Serializable;

class FolderBrowseClickListener implements View.OnClickListener {
    final StorageUnitSelectorActivity activity;
    
    FolderBrowseClickListener(final StorageUnitSelectorActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(final View view) {
        final Intent intent = new Intent(activity.getBaseContext(), StorageFolderBrowserActivity.class);
        // The current path is used only when it is set and is not the SD card path; otherwise the
        // app's storage path is tried, falling back to the external storage path when that is
        // empty.
        if (!TextUtils.isEmpty(activity.currentPath) && !activity.currentPath.equals(activity.sdCardPath)) {
            intent.putExtra("rootFolder", activity.currentPath);
        }
        else {
            final String storagePath = StorageHelper.getStoragePath(activity);
            final String s = "rootFolder";
            String externalStoragePath;
            if (TextUtils.isEmpty(storagePath)) {
                externalStoragePath = StorageHelper.externalStoragePath;
            }
            else {
                externalStoragePath = storagePath;
            }
            intent.putExtra(s, externalStoragePath);
        }
        intent.putExtra("selectMode", true);
        // The cast relies on the invalid paths object being serializable at run time to travel in
        // the intent.
        intent.putExtra("invalidPath", (Serializable)activity.invalidPaths);
        activity.startActivityForResult(intent, 500);
    }
}
