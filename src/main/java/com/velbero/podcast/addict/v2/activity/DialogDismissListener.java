/*
 * Refreshes the refresh-time summary on the preferences activity whenever the dialog it is
 * attached to is dismissed, however it was closed.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final PreferencesActivity activity;
    
    DialogDismissListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onDismiss(final DialogInterface dialogInterface) {
        this.activity.updateRefreshTimeSummary(true);
    }
}
