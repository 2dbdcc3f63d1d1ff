/*
 * Handles a change of the app language setting: it refreshes the preference summary with the
 * chosen entry's label, stores the new value in AppPreferences and, when the stored locale really
 * changed, updates the application locale and shows a warning whose OK button exits the app
 * through AppLocaleRestartClickListener.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.AppLocale;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;

/**
 * Change listener associated with the app Locale setting
 */
class AppLocaleChangeListener implements Preference.OnPreferenceChangeListener {

    private final Context context;

    AppLocaleChangeListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        preference.setSummary(PreferenceSummaries.appendSummary(context.getString(R.string.appLocaleSettingSummary), PreferenceSummaries.lookupEntryLabel(context, R.array.appLocale_ids, R.array.appLocale_values, (String) newValue)));
        // Read before the write so the two can be compared; read afterwards it would already equal
        // the new value and no change would be seen.
        AppLocale previousLocale = AppPreferences.getAppLocale();
        AppPreferences.setAppLocale((String) newValue);
        // Compared with != on the values returned by getAppLocale, so choosing the entry already
        // in effect shows no dialog.
        boolean hasLocaleChanged = (AppPreferences.getAppLocale() != previousLocale);
        // A locale change requires the app to be restarted
        if (hasLocaleChanged) {
            PodcastAddictApplication.getInstance().updateLocale();
            String message = context.getString(R.string.appLocaleRestartRequired);
            new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(message).setPositiveButton(R.string.ok, new AppLocaleRestartClickListener(this, context)).create().show();
        }
        return true;
    }
}
