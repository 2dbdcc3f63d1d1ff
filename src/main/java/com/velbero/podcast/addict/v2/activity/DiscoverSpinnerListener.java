/*
 * Turns a category spinner selection into a call on the discover activity. The selected position
 * is mapped through CategoryCatalog.getCategory, and selectCategory applies the result. Clearing
 * the selection does nothing.
 */
package com.velbero.podcast.addict.v2.activity;

import android.view.View;
import android.widget.AdapterView;

import com.velbero.podcast.addict.v2.util.CategoryCatalog;

/**
 * Manage category list navigation spinner click on discover activity
 * 
 */
class DiscoverSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final DiscoverPodcastActivity activity;
	
	DiscoverSpinnerListener(final DiscoverPodcastActivity dpa) {
		activity = dpa;
	}
		
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		activity.selectCategory(CategoryCatalog.getCategory(position));			
	}
		
	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}
}
