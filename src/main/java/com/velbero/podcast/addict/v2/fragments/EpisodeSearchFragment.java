/*
 * Lists episode search results in a list view, backed by a SearchResultAdapter over the podcasts
 * list inherited from the parent fragment. Tapping a row shows the episode's description. Its
 * context menu adds copy-URL and stream actions on top of the parent's items. The thread-priority
 * and cursor hooks are empty because these results are held as a plain list.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.adapter.PodcastListAdapter;
import com.velbero.podcast.addict.v2.adapter.SearchResultAdapter;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.model.TranscriptLine;

import java.util.List;

public class EpisodeSearchFragment extends PodcastSearchResultFragment {

	@Override
	protected PodcastListAdapter createAdapter() {
		return initListView();
	}
	
    @Override
	public void setCurrentThreadPriority(int priority) {
	}

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setOnItemClickListener(new EpisodeSearchResultClickListener(this));
    }
    
	@Override
	public void clearCursor() {		
	}
	
	/**
	 * Builds a new adapter over the shared podcasts list each time it is called.
	 */
	protected SearchResultAdapter initListView() {
		return new SearchResultAdapter(getActivity(), R.layout.episode_search_result_row, podcasts);
	}
	
	/**
	 * Replaces the whole result set; null clears it. Fast scroll turns on only above 50 rows, so
	 * 51 results enable it and 50 do not.
	 */
	public void setEpisodes(List episodes) {
		podcasts.clear();
		if (episodes != null) {
			podcasts.addAll(episodes);
		}
		
		listView.setFastScrollEnabled(podcasts.size() > 50);
		((SearchResultAdapter)adapter).notifyDataSetChanged();
	}
	
	@Override
	protected void addContextMenuItems(ContextMenu menu) {
		super.addContextMenuItems(menu);
		menu.findItem(R.id.copyEpisodeUrl).setVisible(true);
		menu.findItem(R.id.streamEpisode).setVisible(true);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position is checked against the adapter's count so a stale menu on a shrunk list
		// does nothing; true is returned either way.
		if (initListView().getCount() > info.position) {
			TranscriptLine searchItem = (TranscriptLine) initListView().getItem(info.position);
			switch (item.getItemId()) {
				case R.id.copyEpisodeUrl:
					// The episode URL is used for both the copy action and the
					// stream action.
					ActivityHelper.copyToClipboard(getActivity(), searchItem.getEpisodeUrl());
					break;
				case R.id.streamEpisode:
					PlayerHelper.startExternalPlayer(getActivity(), searchItem.getEpisodeUrl(),null);
				break;
				default:
					super.onContextItemSelected(item);
			}					
		}
		return true;
	}
}
