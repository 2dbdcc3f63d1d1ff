/*
 * Does nothing when a dialog button is pressed, so the dialog simply closes and the held activity
 * is never used.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class DismissNoOpListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    
    DismissNoOpListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
