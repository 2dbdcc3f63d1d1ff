/*
 * Provides the four discover pages. Each page is a DiscoverPodcastListFragment built for one
 * playlist type, mapped from the page position in getItem. When a page is destroyed, its
 * fragment's cursor is cleared.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.fragments.DiscoverPodcastListFragment;

public class DiscoverPagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    public DiscoverPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment ret = null;
        PlaylistType playlistType = null;
        // Position 0 is trending, 1 new, 2 top audio and 3 top video. Any other position leaves
        // the type null, and then getItem returns null.
        switch (position) {
            case 0:
                playlistType = PlaylistType.TRENDING_PODCASTS;
                break;
            case 1:
                playlistType = PlaylistType.NEW_PODCASTS;
                break;
            case 2:
                playlistType = PlaylistType.TOP_AUDIO_PODCASTS;
                break;
            case 3:
                playlistType = PlaylistType.TOP_VIDEO_PODCASTS;
                break;
        }
        if (playlistType != null) {
            ret = DiscoverPodcastListFragment.newInstance(playlistType);
        }
        return ret;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, position 2 gives DiscoverPodcastViewPagerAdapter_2.
        return "DiscoverPodcastViewPagerAdapter_" + position;
    }

    @Override
    public int getCount() {
        // Must match the four positions mapped in getItem.
        return 4;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The cursor is released after the base class has removed the fragment.
        if (object instanceof DiscoverPodcastListFragment) {
            ((DiscoverPodcastListFragment) object).clearCursor();
        }
    }
}
