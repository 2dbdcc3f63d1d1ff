/*
 * Guards the playlist checkbox: turning it off while the current playlist has entries is refused
 * and replaced by a warning dialog. That dialog's OK button, PlaylistToggleConfirmListener, clears
 * the playlists and unchecks the box, and its cancel button leaves everything as it is.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

class PlaylistToggleListener implements Preference.OnPreferenceChangeListener {
    private final CheckBoxPreference preference;
    final PreferencesInitHandler owner;
    
    PlaylistToggleListener(final PreferencesInitHandler owner, final CheckBoxPreference preference) {
        this.owner = owner;
        this.preference = preference;
        
    }
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A non-Boolean value, a value equal to the stored setting, or a switch to enabled passes
        // straight through to return true, as does disabling with an empty playlist.
        if ((newValue instanceof Boolean) && ((Boolean) newValue != AppPreferences.isPlaylistEnabled())) {
            if (!(Boolean) newValue) {
                PlaylistManager playlistManager = PlaylistManager.getInstance();
                if (!playlistManager.isCurrentEmpty()) {
                    AlertDialog alertDialog = new AlertDialog.Builder(owner.activity).setTitle(owner.activity.getString(R.string.warning))
                            .setMessage(R.string.disablePlaylistNotEmptyWarning)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setNegativeButton(owner.activity.getString(R.string.cancel), new PlaylistToggleCancelListener(this))
                            .setPositiveButton(owner.activity.getString(R.string.ok), new PlaylistToggleConfirmListener(this, this.preference)).create();
                    alertDialog.show();
                    // Returning false stops the preference from saving the unchecked state now;
                    // the confirm button does that later.
                    return false;
                }
            }
        }
        return true;
    }
}
