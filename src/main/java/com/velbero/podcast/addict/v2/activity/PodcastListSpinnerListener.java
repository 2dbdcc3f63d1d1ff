package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.fragments.PodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.ScrollUtils;

/**
 * Applies the tag selected in the spinner as the podcast list filter.
 */
class PodcastListSpinnerListener implements AdapterView.OnItemSelectedListener {

	final PodcastListActivity activity;

	/**
	 * Instantiates a new podcast list spinner listener.
	 *
	 * @param activity the activity
	 */
	PodcastListSpinnerListener(PodcastListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Long tagId = activity.getSelectedCategoryId();
		if (tagId == null) {
			// Value used when no tag is selected
			tagId = -2L;
		}
		// Only a changed filter is stored, scrolled to the top and redrawn. Picking the tag
		// already in use does nothing.
		if (AppPreferences.getPodcastTagFilter() != tagId.longValue()) {
			AppPreferences.setPodcastTagFilter(tagId);
			// Scrolling applies only when the current fragment is a PodcastListFragment.
			if (activity.controller instanceof PodcastListFragment) {
				ScrollUtils.scrollToTop(((PodcastListFragment) activity.controller).getListView());
			}
			activity.onUpdate();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Nothing to do
	}
}
