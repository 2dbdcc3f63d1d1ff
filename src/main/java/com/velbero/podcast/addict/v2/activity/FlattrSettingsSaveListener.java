/*
 * Saves the automatic flattr dialog's checkbox state and seek bar percentage into AppPreferences
 * when its button is pressed, then tells a running player about the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.service.player.PlayerTask;

class FlattrSettingsSaveListener implements DialogInterface.OnClickListener {
    private final CheckBox checkBox;
    private final SeekBar seekBar;
    final PreferencesActivity activity;
    
    FlattrSettingsSaveListener(final PreferencesActivity activity, final CheckBox checkBox, final SeekBar seekBar) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.seekBar = seekBar;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        AppPreferences.setAutomaticFlattrEnabled(this.checkBox.isChecked());
        AppPreferences.setAutomaticFlattrPercentage(this.seekBar.getProgress());
        // getInstance can return null, so the settings are pushed to the player only when one
        // exists; the stored values are written first either way.
        final PlayerTask instance = PlayerTask.getInstance();
        if (instance != null) {
            instance.updateAutoFlattrSettings();
        }
    }
}
