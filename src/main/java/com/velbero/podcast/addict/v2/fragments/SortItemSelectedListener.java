/*
 * Passes spinner selections to RegisteredPodcastListFragment as categories, looking each one up in
 * CategoryCatalog by the selected row's position.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.util.CategoryCatalog;

/**
 * Category selection listener
 * <p>
 */
class SortItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final RegisteredPodcastListFragment fragment;

    SortItemSelectedListener(final RegisteredPodcastListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The row position is used directly as the catalog index, so the spinner rows must follow
        // catalog order.
        fragment.onCategorySelected(CategoryCatalog.getCategory(position));
    }

    /**
     * When the selection is cleared, the current category is kept.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing
    }
}
