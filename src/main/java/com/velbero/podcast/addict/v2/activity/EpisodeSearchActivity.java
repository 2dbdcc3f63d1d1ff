package com.velbero.podcast.addict.v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.task.MarkEpisodeListReadTask;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the stored episodes, those of the podcast given by the "podcastId" extra or of every
 * podcast when it is -1. The query comes with the search intent ("query") or is asked for when the
 * screen opens; read episodes are found too.
 */
public class EpisodeSearchActivity extends AbstractEpisodeListActivity {

	private long podcastId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		readExtras(getIntent());
		// Set before super.onCreate, which already loads the results.
		setSearchQuery(getIntent().getStringExtra("query"));
		super.onCreate(savedInstanceState);
		setTitle(R.string.searchLocalEpisode);
		if (TextUtils.isEmpty(searchQuery)) {
			onSearchRequested();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		readExtras(intent);
		super.onNewIntent(intent);
	}

	private void readExtras(Intent intent) {
		if ((intent != null) && intent.hasExtra("podcastId")) {
			podcastId = intent.getLongExtra("podcastId", -1);
		}
	}

	@Override
	protected boolean isFilterEnabled() {
		return false;
	}

	@Override
	protected String getBaseSelection() {
		return podcastId == -1 ? "" : "podcast_id = " + podcastId;
	}

	@Override
	protected String getSortOrder() {
		return PodcastDatabase.getEpisodeSortOrder(podcastId);
	}

	@Override
	protected int getMaxItems() {
		return AppPreferences.getMaxNumberOfEpisodesToDisplay();
	}

	/**
	 * Marks the episodes found read or unread. The user confirms when more than one episode
	 * changes.
	 */
	@Override
	protected void setAllSelected(boolean markRead) {
		List<Long> episodeIds = new ArrayList<>();
		for (Episode episode : (List<Episode>) getEpisodes()) {
			// isSeen holds the read flag
			if (episode.isSeen() != markRead) {
				episodeIds.add(episode.getKey());
			}
		}
		if (!episodeIds.isEmpty()) {
			showConfirmDialog(new MarkEpisodeListReadTask(episodeIds, markRead), null,
					(markRead ? getString(R.string.markAllRead) : getString(R.string.markAllUnRead)) + "...",
					markRead ? getString(R.string.confirmEpisodesRead) : getString(R.string.confirmEpisodesUnRead), episodeIds.size() > 1);
		} else {
			ActivityHelper.showToast(this, markRead ? getString(R.string.noEpisodeMarkedRead) : getString(R.string.noEpisodeMarkedUnRead));
		}
	}

}
