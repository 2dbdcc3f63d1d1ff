/*
 * Handles a new custom name for the current podcast. Empty text resets the custom name and puts
 * the podcast title back into the field. Any other text is saved as the custom name. In both cases
 * a subscriptions update is broadcast afterwards.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.Preference;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.helpers.EventBroadcaster;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;

class CustomTextPreferenceListener implements Preference.OnPreferenceChangeListener {

    final PodcastPreferencesActivity activity;

    CustomTextPreferenceListener(PodcastPreferencesActivity activityF) {
        this.activity = activityF;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        boolean result = false;
        // Returning false for empty text tells the preference framework not to apply the empty
        // value. The field then keeps the title that was just set, while non-empty text returns
        // true and is accepted.
        if (TextUtils.isEmpty((String) o)) {
            PodcastHelper.resetCustomName(activity.podcast);
            activity.customNamePref.setText(activity.podcast.getTitle());
        } else {
            result = true;
            PodcastHelper.setCustomName(activity.podcast, (String) o);
        }
        EventBroadcaster.updateSubscriptions(activity, null);
        return result;
    }
}
