/*
 * Forwards a click on the player bar to the activity's initPlayerBar.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;

class InitPlayerBarClickListener
        implements View.OnClickListener {

    final AbstractWorkerActivity activity;


    InitPlayerBarClickListener(AbstractWorkerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.initPlayerBar();
    }
}
