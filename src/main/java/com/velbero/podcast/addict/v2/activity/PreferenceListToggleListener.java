/*
 * Keeps the authorized network id list in AppPreferences in step with checkbox preferences whose
 * keys are network ids: a checked box adds its key and an unchecked one removes it.
 */
package com.velbero.podcast.addict.v2.activity;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

import java.util.List;

class PreferenceListToggleListener implements Preference.OnPreferenceClickListener {
    final PreferencesActivity activity;
    
    PreferenceListToggleListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public boolean onPreferenceClick(final Preference preference) {
        boolean b = true;
        if (preference instanceof CheckBoxPreference) {
            final String key = preference.getKey();
            final List<String> authorizedNetworkIds = AppPreferences.getAuthorizedNetworkIds();
            boolean listChanged = false;
            final boolean checked = ((CheckBoxPreference)preference).isChecked();
            // Only a mismatch between list and box changes anything, so a key is never added twice
            // and only its first occurrence is removed; the list is saved only when it changed.
            final int index = authorizedNetworkIds.indexOf(key);
            if (index >= 0 && !checked) {
                listChanged = true;
                authorizedNetworkIds.remove(index);
            }
            else if (index < 0 && checked) {
                listChanged = true;
                authorizedNetworkIds.add(key);
            }
            if (listChanged) {
                AppPreferences.setAuthorizedNetworkIds(authorizedNetworkIds);
            }
        }
        else {
            // Clicks on other preference types report unhandled.
            b = false;
        }
        return b;
    }
}
