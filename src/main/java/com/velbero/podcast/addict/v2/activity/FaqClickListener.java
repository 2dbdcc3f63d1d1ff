/*
 * Opens the address held in the faqURL string resource in the browser when its preference is
 * clicked; the string is read from the handler's activity on every click, and true marks the click
 * handled.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

class FaqClickListener implements Preference.OnPreferenceClickListener {
    final PreferencesInitHandler handler;

    FaqClickListener(PreferencesInitHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ActivityHelper.openUrlInBrowser(handler.activity, handler.activity.getString(R.string.faqURL), false);
        return true;
    }
}
