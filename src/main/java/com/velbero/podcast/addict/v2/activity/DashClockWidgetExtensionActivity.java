/*
 * Shows the extension's settings screen: onPostCreate loads the XML preferences and binds the
 * display and action preferences to one shared summary-updating listener, and the up arrow
 * finishes the activity.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.R;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DashClockWidgetExtensionActivity extends PreferenceActivity {

	/**
	 * Static, so one listener instance serves every bound preference.
	 */
	private static Preference.OnPreferenceChangeListener changeListener = new PreferenceSummaryUpdater();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Activate the back button arrow (on top left) in the actionBar
		try {
			// The action bar may be absent, and any exception here is caught so creation goes on.
			if (getActionBar() != null) {
				getActionBar().setIcon(R.drawable.ic_launcher);
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception e) {
			com.a.a.h.a(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The preferences are loaded only after onCreate has completed.
		setupPreferences();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	private void setupPreferences() {

		// Load the preferences from the XML resource
		addPreferencesFromResource(R.xml.preferences_dashclock_extension);

		// Lines text
		bindPreferenceSummary(findPreference(getString(R.string.dashclockPluginDisplayPref)));

		// Action
		bindPreferenceSummary(findPreference(getString(R.string.dashclockPluginActionPref)));
	}

	private static void bindPreferenceSummary(Preference preference) {
		// The listener is attached, then called once with the stored string so the summary is
		// filled before the user changes anything.
		preference.setOnPreferenceChangeListener(changeListener);

		// Trigger the listener immediately with the preference's current value
		changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
	}
}
