package com.velbero.podcast.addict.v2.activity;

import android.widget.CompoundButton;

import com.velbero.podcast.addict.v2.model.CodeLabel;

/**
 * Stores the second filter option of the podcast when its check box changes.
 */
class FilterOptionTwoCheckListener implements CompoundButton.OnCheckedChangeListener {

	final PodcastFilteringActivity activity;

	/**
	 * Instantiates a new filter option two check listener.
	 *
	 * @param activity the activity
	 */
	FilterOptionTwoCheckListener(PodcastFilteringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The database row is written before the in-memory podcast, so both hold the same flag. A
		// new CodeLabel replaces the old one on every toggle.
		activity.dataManager.updatePodcastAcceptVideo(activity.podcast.getKey(), isChecked);
		activity.podcast.setAcceptVideo(isChecked);
		activity.podcast.setSyncInfo(new CodeLabel());
	}
}
