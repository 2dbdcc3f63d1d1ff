/*
 * Does nothing when the dialog button is pressed; the dialog just closes and the stored activity
 * is not used.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final PreferencesActivity activity;
    
    IgnoreClickListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
    }
}
