/*
 * Empty dialog button handler for the preferences activity; the click has no effect beyond the
 * dialog closing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    
    NoOpDialogClickListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
