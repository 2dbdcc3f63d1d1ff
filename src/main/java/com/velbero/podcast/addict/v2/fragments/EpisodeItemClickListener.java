/*
 * Handles taps on episode rows. When the list is in a multiple-choice mode, a tap only updates the
 * row's checked look. Otherwise it opens EpisodeActivity with the host activity's episode id list
 * and the position of the tapped episode in that list.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.activity.AbstractEpisodeListActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.model.Episode;

import java.io.Serializable;
import java.util.List;

class EpisodeItemClickListener implements AdapterView.OnItemClickListener{

	final EpisodeListFragment fragment;
	EpisodeItemClickListener(EpisodeListFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		boolean isActionModeStarted = false;
		// Choice modes exist only from Honeycomb on, so on older systems a tap always opens the
		// episode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Toggle item selection
			if(fragment.listView.getChoiceMode() != AbsListView.CHOICE_MODE_NONE){
				isActionModeStarted = true;
			}
		}
		
		if (isActionModeStarted) {
			//Need to handle item check/uncheck visual feedback in this case
			// Toggle item check/uncheck
			boolean checked = fragment.listView.isItemChecked(position);
			// By the time this listener runs, the list view has already toggled the item's checked
			// state, so the adapter mirrors the new state.
			fragment.adapter.setItemChecked(view, position, checked);
		} else {
			List<Long> flatChapterIdList = ((AbstractEpisodeListActivity) fragment.getWorkerActivity()).getEpisodesToSync();
			// An empty id list opens nothing.
			if (!flatChapterIdList.isEmpty()) {
				Intent intent = new Intent(fragment.getActivity(), EpisodeActivity.class);
				intent.putExtra("episodeIds",(Serializable) flatChapterIdList);
				Episode episode = fragment.adapter.getEpisodeAt(position);
				long mediaId = -1L;
				if (episode != null) {
					mediaId = episode.getKey();
				}
				// Index stays 0 when the tapped episode is missing or its key is not in the list.
				// For ids [10, 20, 30] and key 30, the loop stops at i = 2.
				int index = 0;
				if (mediaId != -1L) {
					for (int i = 0; i < flatChapterIdList.size(); i++) {
						if (mediaId == flatChapterIdList.get(i)) {
							index = i;
							break;
						}
					}
				}
				intent.putExtra("episodeIndex", index);
				fragment.startActivity(intent);
			}
		}		
	}
}
