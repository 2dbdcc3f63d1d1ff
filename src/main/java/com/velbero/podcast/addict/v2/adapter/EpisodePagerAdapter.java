/*
 * Supplies the pages of a swipeable ViewPager, one page per episode id, using the older View-based
 * PagerAdapter callbacks. Each page is built on demand by loading the episode and wrapping it in
 * an EpisodeView. Nothing is saved or restored, and every page is reported as changed, so the
 * pager rebuilds its pages after each data-set change.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.EpisodeActivity;
import com.velbero.podcast.addict.v2.activity.EpisodeView;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;

import java.util.List;

/**
 * Episode swipe view pager adapter
 */
public class EpisodePagerAdapter extends PagerAdapter {
	
	/**
	 * Assigned directly from the caller, so changes the caller makes to this list change getCount.
	 */
	private final List episodeIds; 
	private final ViewGroup container;
	private final PodcastDatabase dataManager;
	private final EpisodeActivity activity;
	private final LayoutInflater inflater;
	
	public EpisodePagerAdapter(EpisodeActivity activity, ViewGroup container, List episodeIds) {
		this.activity = activity;
		this.episodeIds = episodeIds;
		this.container = container;
		dataManager = PodcastAddictApplication.getInstance().getDatabase();
		inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public int getCount() {
		return episodeIds.size();
	}
	
	@Override
    public Object instantiateItem(View collection, int position) {  
		Episode episode = null;
		// The list is raw, so each element is cast to Long; a null id yields no page.
		Long episodeId = (Long) episodeIds.get(position);
		if (episodeId != null) {
			episode = EpisodeHelper.getEpisode(episodeId);
			if (episode != null) {
				EpisodeView episodeView = new EpisodeView(activity, container, inflater, episode);
				episodeView.setActivity(activity);
		        View view = episodeView.getRootView();  
		        // The page's view id is set to its position in the id list.
		        view.setId(position);
		        ((ViewPager)collection).addView(view);
		        return view;
			}
		}

        // Reached when the id is null or the episode cannot be loaded; no view is added for that
        // position.
        return null;             
    }
	
	@Override
	public void finishUpdate(View view) {
		// Do nothing
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are matched by identity, since instantiateItem returns the page view itself as the
		// key.
		return view==((View)object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// Do nothing
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager has no adapter state to restore.
		return null;
	}
	
	@Override
	public void startUpdate(View view) {
		// Do nothing
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as removed makes notifyDataSetChanged destroy and rebuild all
		// pages, so edits to episodeIds are picked up.
		return POSITION_NONE;
	}
}
