package com.velbero.podcast.addict.v2.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.fragments.EpisodeListSortDialog;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.ArrayList;
import java.util.List;

/**
 * Episodes of one podcast, given by the "podcastId" extra. The action bar list switches between
 * the podcasts of the tag given by the "tagId" extra (-2 for every podcast, -1 for untagged ones).
 */
public class EpisodeListActivity extends AbstractEpisodeListActivity {

	/**
	 * Navigation events are ignored until the podcast list is built.
	 */
	boolean initialized = false;
	Podcast currentPodcast = null;
	/**
	 * The podcasts of the navigation list, in its order.
	 */
	final List podcasts = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		long podcastId = -1;
		long tagId = -2;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			podcastId = extras.getLong("podcastId", -1);
			tagId = extras.getLong("tagId", -2);
		}
		// Set before super.onCreate, which already loads the episode list.
		currentPodcast = app.getPodcast(podcastId);
		super.onCreate(savedInstanceState);
		if (currentPodcast == null) {
			finish();
			return;
		}
		initNavigation(tagId);
		initialized = true;
	}

	/**
	 * Fills the action bar list with the podcasts of the tag and selects the current one. With a
	 * single podcast, its name is the title.
	 */
	private void initNavigation(long tagId) {
		podcasts.clear();
		for (Long id : dataManager.getPodcastIdsByTag(tagId == -2 ? null : Long.valueOf(tagId))) {
			Podcast podcast = app.getPodcast(id.longValue());
			if (podcast != null) {
				podcasts.add(podcast);
			}
		}
		int selected = -1;
		for (int i = 0; i < podcasts.size(); i++) {
			if (((Podcast) podcasts.get(i)).getKey() == currentPodcast.getKey()) {
				selected = i;
				break;
			}
		}
		if (selected == -1) {
			podcasts.add(0, currentPodcast);
			selected = 0;
		}

		setTitle(PodcastHelper.getPodcastTitle(currentPodcast));
		if ((actionBar != null) && (podcasts.size() > 1)) {
			List<String> names = new ArrayList<>(podcasts.size());
			for (Object podcast : podcasts) {
				names.add(PodcastHelper.getPodcastTitle((Podcast) podcast));
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<>(actionBar.getThemedContext(), android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			actionBar.setListNavigationCallbacks(adapter, new EpisodeListNavigationListener(this));
			actionBar.setSelectedNavigationItem(selected);
		}
	}

	public Podcast getCurrentPodcast() {
		return currentPodcast;
	}

	/**
	 * Reloads the episode list, for instance after another podcast was picked.
	 */
	public void refreshDisplay() {
		setTitle(PodcastHelper.getPodcastTitle(currentPodcast));
		onUpdate();
	}

	/**
	 * The podcast shown is kept in the intent, so a recreated screen shows it again.
	 */
	void saveSelectedPodcast() {
		getIntent().putExtra("podcastId", currentPodcast.getKey());
	}

	@Override
	protected boolean isFilterEnabled() {
		return AppPreferences.isHideSeenEpisodes();
	}

	@Override
	protected String getBaseSelection() {
		return "podcast_id = " + (currentPodcast == null ? -1 : currentPodcast.getKey());
	}

	@Override
	protected String getSortOrder() {
		return PodcastDatabase.getEpisodeSortOrder(currentPodcast == null ? -1 : currentPodcast.getKey());
	}

	@Override
	protected int getMaxItems() {
		return -1;
	}

	/**
	 * The sort dialog works on this podcast's sort, the one getSortOrder reads.
	 */
	@Override
	public void openDialog(int requestCode) {
		if (requestCode == 22 && currentPodcast != null) {
			ActivityHelper.showDialogFragment(this, EpisodeListSortDialog.newInstance(currentPodcast.getKey()));
		} else {
			super.openDialog(requestCode);
		}
	}

}
