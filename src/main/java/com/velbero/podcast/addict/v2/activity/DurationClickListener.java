package com.velbero.podcast.addict.v2.activity;

import android.view.View;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class DurationClickListener
        implements View.OnClickListener {

    final AbstractPlayerActivity activity;


    DurationClickListener(AbstractPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The preference is global; updateProgress redraws the label at once under the new
        // setting.
        AppPreferences.toggleDisplayRemainingTime();
        activity.updateProgress();
    }
}
