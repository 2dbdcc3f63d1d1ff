package com.velbero.podcast.addict.v2.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.velbero.podcast.addict.v2.helpers.PodcastHelper;

/**
 * Passes the text of the second filter field to the podcast.
 */
class FilterTextWatcherTwo implements TextWatcher {

	final PodcastFilteringActivity activity;

	/**
	 * Instantiates a new filter text watcher two.
	 *
	 * @param activity the activity
	 */
	FilterTextWatcherTwo(PodcastFilteringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Nothing to do
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	/**
	 * Only this callback acts, so the podcast gets the whole current text after each edit. A
	 * cleared field passes an empty string.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		PodcastHelper.setFilterFieldTwoText(activity.podcast, s.toString());
	}
}
