/*
 * Confirms the storage unit choice. A missing selected path only raises a warning, and an
 * unchanged or empty choice just finishes with an OK result. Otherwise, when no update or download
 * is running, it may stop local playback and then hands the move from the current to the selected
 * path to a ChangeStorageLocationTask fragment. A running update or download instead yields a
 * warning and no move.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.ChangeStorageLocationTask;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.util.ArrayList;

class StorageSelectConfirmListener implements View.OnClickListener {
    final StorageUnitSelectorActivity activity;
    
    StorageSelectConfirmListener(final StorageUnitSelectorActivity activity) {
        this.activity = activity;
        
    }
    
    public void onClick(final View view) {
        if (!FileTools.isFilePresent(this.activity.selectedPath)) {
            new AlertDialog.Builder(this.activity).setTitle(R.string.warning).setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(this.activity.getString(R.string.storageUnitSelectionInvalidPath))
                    .setPositiveButton(R.string.ok, new InvalidPathDismissListener(this)).create().show();
        }
        else {
            // Result -1 is Activity.RESULT_OK; it is set before any branch, so it holds even when
            // the warning below leaves the activity open.
            this.activity.setResult(-1, new Intent());
            // currentPath must be non-null here, as equals is called on it.
            if (this.activity.currentPath.equals(this.activity.selectedPath) || TextUtils.isEmpty(this.activity.selectedPath)) {
                this.activity.finish();
            }
            else {
                final boolean b = this.activity.updateRunning || this.activity.downloadRunning;
                if (!b) {
                    final PlayerTask instance = PlayerTask.getInstance();
                    // Playback is stopped only for a non-streamed episode that is playing while
                    // the current folder holds data, with a toast saying why.
                    if (instance != null && !instance.isStreaming() && instance.isPlaying() && StorageHelper.getFolderSize(this.activity.currentPath) > 0L) {
                        instance.stopPlayback();
                        ActivityHelper.showToast(this.activity, this.activity.getString(R.string.storageUnitSelectionPreventivePlayerStop));
                    }
                }
                if (b) {
                    new AlertDialog.Builder(this.activity).setTitle(R.string.warning).setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage(this.activity.getString(R.string.storageUnitSelectionWarningUpdateDownloadRunning))
                            .setPositiveButton(R.string.ok, new UpdateRunningDismissListener(this)).create().show();
                }
                else {
                    ActivityHelper.replaceFragment(this.activity, new ChangeStorageLocationTask(this.activity.currentPath, this.activity.selectedPath), new ArrayList());
                }
            }
        }
    }
}
