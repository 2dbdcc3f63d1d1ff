package com.velbero.podcast.addict.v2;

import android.app.Activity;

import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * Navigation to finish once a task started on leaving a screen has completed: BACK_BUTTON closes
 * the screen, MENU_ITEM (the action bar home item) opens the podcast list.
 */
public enum BackBehavior implements TaskCallback {

    BACK_BUTTON {
        @Override
        public void onTaskComplete(Activity activity, Object result) {
            if (activity != null) {
                activity.finish();
            }
        }
    },
    MENU_ITEM {
        @Override
        public void onTaskComplete(Activity activity, Object result) {
            if (activity != null) {
                ActivityHelper.openPodcastList(activity, false);
            }
        }
    }
}
