/*
 * Stops any running playback when confirmed, then applies the stored internal player choice to the
 * activity with the second flag false, and closes the dialog.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class StopPlayerConfirmListener implements DialogInterface.OnClickListener {
    private final boolean enabled;
    final PreferencesActivity activity;
    
    StopPlayerConfirmListener(final PreferencesActivity activity, final boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        final PlayerTask instance = PlayerTask.getInstance();
        if (instance != null) {
            // getInstance can return null, in which case there is nothing to stop and the setting
            // is still applied.
            instance.stopPlayback();
        }
        this.activity.setInternalPlayerEnabled(this.enabled, false);
        dialogInterface.dismiss();
    }
}
