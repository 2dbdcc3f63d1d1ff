/*
 * Negative button of the unsubscribe dialog. It changes nothing, so the dialog only closes and the
 * item stays subscribed and shown as checked.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.DialogInterface;

class UnsubscribeCancelListener implements DialogInterface.OnClickListener {

    final SubscribeClickListener parentListener;

    UnsubscribeCancelListener(SubscribeClickListener parent) {
        this.parentListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
