/*
 * Stores the hour and minute chosen in the time picker as the specific update time, then refreshes
 * the refresh-time summary on the activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.velbero.podcast.addict.v2.helpers.AppPreferences;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final PreferencesActivity activity;
    
    TimeSetListener(final PreferencesActivity activity) {
        this.activity = activity;
        
    }
    
    public void onTimeSet(final TimePicker timePicker, final int n, final int n2) {
        AppPreferences.setSpecificTimeUpdate(n, n2);
        this.activity.updateRefreshTimeSummary(true);
    }
}
