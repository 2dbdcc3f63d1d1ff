/*
 * Pager adapter with one page per podcast id, each page built from a PodcastDescriptionViewHolder.
 * instantiateItem adds the page view to the pager and returns that view as the page key.
 * isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.PodcastDescriptionActivity;
import com.velbero.podcast.addict.v2.activity.PodcastDescriptionViewHolder;
import com.velbero.podcast.addict.v2.model.Podcast;

import java.util.List;

/** Pager adapter for swiping between podcast description screens */
public class PodcastDescriptionPagerAdapter extends PagerAdapter {
    private final List ids;
    private final ViewGroup container;
    private final PodcastDescriptionActivity activity;
    private final PodcastAddictApplication application;
    private final LayoutInflater inflater;

    public PodcastDescriptionPagerAdapter(PodcastDescriptionActivity activity, ViewGroup container, List ids) {
        this.activity = activity;
        this.ids = ids;
        this.container = container;
        application = PodcastAddictApplication.getInstance();
        inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Counts every id, including those that later yield no page.
     */
    public int getCount() {
        return ids.size();
    }

    /**
     * An id that is null, or names no known podcast, adds nothing and returns null for that
     * position.
     */
    public Object instantiateItem(View collection, int position) {
        Object item = null;
        Long id = (Long) ids.get(position);
        if (id != null) {
            Podcast podcast = application.getPodcast(id);
            if (podcast != null) {
                PodcastDescriptionViewHolder viewHolder = new PodcastDescriptionViewHolder(activity, container, inflater, podcast);
                View currentView = viewHolder.getRootView();
                currentView.setId(position);
                ((ViewPager) collection).addView(currentView);
                item = currentView;
            }
        }

        return item;
    }

    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    public void finishUpdate(View collection) {
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * No state is saved, and restoreState ignores whatever it receives.
     */
    public Parcelable saveState() {
        return null;
    }

    public void startUpdate(View collection) {
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page on
        // notifyDataSetChanged, so each page reflects the current podcast data.
        return POSITION_NONE;
    }
}
