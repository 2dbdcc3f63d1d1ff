/*
 * Opens the description of a tapped episode search result. The item comes from the holder in the
 * row view's tag rather than from the position, and a row without a holder is ignored.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.adapter.SearchResultHolder;
import com.velbero.podcast.addict.v2.model.TranscriptLine;

class EpisodeSearchResultClickListener implements AdapterView.OnItemClickListener {
    final EpisodeSearchFragment listFragment;

    EpisodeSearchResultClickListener(final EpisodeSearchFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    @TargetApi(11)
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        SearchResultHolder holder = (SearchResultHolder) v.getTag();
        if (holder != null) {
            TranscriptLine searchItem = (TranscriptLine) holder.item;
            listFragment.showDescription(searchItem.getEpisodeTitle(), searchItem.getDescription());
        }
    }
}
