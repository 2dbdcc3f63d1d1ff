package com.velbero.podcast.addict.v2.activity;

import android.widget.CompoundButton;

/**
 * Enables the first filter field when checked, and clears and disables it otherwise.
 */
class FilterFieldOneToggleListener implements CompoundButton.OnCheckedChangeListener {

	final PodcastFilteringActivity activity;

	/**
	 * Instantiates a new filter field one toggle listener.
	 *
	 * @param activity the activity
	 */
	FilterFieldOneToggleListener(PodcastFilteringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The text is cleared before the field is disabled, so a switched-off field never keeps a
		// value. Watchers then see empty text.
		if (!isChecked) {
			activity.includedKeywords.setText("");
		}
		activity.includedKeywords.setEnabled(isChecked);
	}
}
