/*
 * Pager adapter for the two search tabs, podcasts at position 0 and episodes at position 1, each a
 * fragment created by class name. Result counts are pushed in through the two setters and appear
 * in the tab titles built by getPageTitle.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.fragments.EpisodeSearchFragment;
import com.velbero.podcast.addict.v2.fragments.PodcastSearchFragment;

/**
 * Pager adapter for swiping between podcast/episode search tab
 */
public class PodcastEpisodePagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Both counts start at zero, so titles show "(-)" until a positive count is set.
     */
    private int podcastCount = 0;
    private int episodeCount = 0;

    public PodcastEpisodePagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Any position other than 0 or 1 yields null; getCount keeps the pager to those two.
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(context, PodcastSearchFragment.class.getName());
                break;
            case 1:
                fragment = Fragment.instantiate(context, EpisodeSearchFragment.class.getName());
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = context.getString(R.string.podcasts);
                // For example, a podcast count of 7 gives the podcasts string followed by " (7)";
                // zero or less gives " (-)".
                if (podcastCount > 0) {
                    title += (" (" + podcastCount + ")");
                } else {
                    title += " (-)";
                }
                break;
            case 1:
                title = context.getString(R.string.episodes);
                if (episodeCount > 0) {
                    title += (" (" + episodeCount + ")");
                } else {
                    title += " (-)";
                }
                break;
        }

        return title;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Only stores the value; the title changes the next time getPageTitle is called.
     */
    public void setPodcastCount(int podcastCount) {
        this.podcastCount = podcastCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }
}
