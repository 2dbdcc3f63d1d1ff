/*
 * Shows podcast suggestions on top of the server podcast list base. Rows are read by queryPodcasts
 * from stored suggestions. createPodcastAdapter supplies a SuggestionsTask, and shouldAutoRefresh
 * requests a fetch only when no suggestions are stored.
 */
package com.velbero.podcast.addict.v2.activity;

import android.database.Cursor;
import android.os.Bundle;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.activity.task.SuggestionsTask;

public class PodcastsSuggestionsActivity extends AbstractServerPodcastListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.podcastsSuggestions);
	}

	@Override
	protected DialogAsyncTask createPodcastAdapter() {
		return new SuggestionsTask(true, false);
	}
	
	@Override
	protected boolean shouldAutoRefresh() {
		return dataManager.hasNoPodcastSuggestions();
	}
	
	@Override
	protected Cursor queryPodcasts() {
		return dataManager.queryPodcastSuggestions();
	}
	
}
