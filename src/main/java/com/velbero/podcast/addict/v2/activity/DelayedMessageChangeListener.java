/*
 * On any change, obtains message 2 from the activity's handler and posts it 200 ms later, so it is
 * handled only after this method has returned and accepted the value.
 */
package com.velbero.podcast.addict.v2.activity;

import android.os.Message;
import android.preference.Preference;

class DelayedMessageChangeListener implements Preference.OnPreferenceChangeListener {
	DelayedMessageChangeListener(final PreferencesInitHandler aOwn) {
		owner = aOwn;
	}


	final PreferencesInitHandler owner;


	@Override
	public boolean onPreferenceChange(Preference prefs, Object newValue) {
		Message msg = owner.activity.handler.obtainMessage(2);
		owner.activity.handler.sendMessageDelayed(msg, 200);
		return true;
	}
}
