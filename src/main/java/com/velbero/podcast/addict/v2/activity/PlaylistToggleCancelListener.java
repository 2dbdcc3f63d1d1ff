/*
 * Cancel button of the disable-playlist warning: it does nothing, so the playlist stays enabled
 * because PlaylistToggleListener already refused the change.
 */
package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

class PlaylistToggleCancelListener implements DialogInterface.OnClickListener {
    final PlaylistToggleListener owner;
    
    PlaylistToggleCancelListener(final PlaylistToggleListener owner) {
        this.owner = owner;
        
    }
    
    @Override
    public void onClick(final DialogInterface i, final int n) {
    }
}
