package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;

import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebServices;

class ConditionalUpdateTask implements Runnable {

    private final Context context;
    private final int targetId;
    private final int settingValue;

    ConditionalUpdateTask(Context context, int targetId, int value) {
        this.context = context;
        this.targetId = targetId;
        settingValue = value;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        if (WebServices.submitSkippedSilencesStats(context, targetId)) {
            // update the setting
            AppPreferences.setLastReportedTotalSkippedSilence(settingValue);
            // update the timestamp
            AppPreferences.setLastReportedSkippedSilenceTimeStamp(System.currentTimeMillis());
        }
    }
}
