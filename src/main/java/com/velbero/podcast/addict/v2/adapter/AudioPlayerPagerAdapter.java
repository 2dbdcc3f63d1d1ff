/*
 * Supplies the audio player's pages to a ViewPager. With singlePage there is only artwork.
 * Otherwise there are artwork and show notes, with a playlist page in front when the playlist
 * preference is on. The preference is read once in the constructor, so getCount, getItem and the
 * default page stay consistent for this adapter's lifetime. Destroyed pages that are
 * ListDataListener instances have their cursor cleared.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.velbero.podcast.addict.v2.fragments.ListDataListener;
import com.velbero.podcast.addict.v2.fragments.PlayerArtworkFragment;
import com.velbero.podcast.addict.v2.fragments.PlayerShowNotesFragment;
import com.velbero.podcast.addict.v2.fragments.PlaylistAudioFragment;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

public class AudioPlayerPagerAdapter extends FragmentStatePagerAdapter {

    private final int sourceId;
    private final Context context;
    private final boolean hasExtraTab;
    private final boolean singlePage;
    private int defaultPage = 0;

    public AudioPlayerPagerAdapter(Context context, FragmentManager fm, int sourceId, boolean singlePage) {
        super(fm);
        this.context = context;
        this.sourceId = sourceId;
        this.singlePage = singlePage;
        // Read only here; a later change to the preference needs a new adapter.
        this.hasExtraTab = AppPreferences.isPlaylistEnabled();
        this.defaultPage = 0;
        // The default page is the artwork page. With the playlist on and several pages, the order
        // is playlist 0, artwork 1, notes 2, so the default is 1; otherwise artwork sits at 0.
        if (!this.singlePage) {
            if (hasExtraTab) {
                defaultPage = 1;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("AudioPlayerViewPagerAdapter", "getItem(" + position + ")");
        Fragment fragment = null;
        // Case 2 is reached only with the extra tab, since the count is 2 without it. Any position
        // not handled returns null.
        switch (position) {
            case 0:
                if (singlePage) {
                    fragment = Fragment.instantiate(context, PlayerArtworkFragment.class.getName());
                } else {
                    if (hasExtraTab) {
                        fragment = Fragment.instantiate(context, PlaylistAudioFragment.class.getName());
                    } else {
                        fragment = Fragment.instantiate(context, PlayerArtworkFragment.class.getName());
                    }
                }
                break;
            case 1:
                if (hasExtraTab) {
                    fragment = Fragment.instantiate(context, PlayerArtworkFragment.class.getName());
                } else {
                    fragment = Fragment.instantiate(context, PlayerShowNotesFragment.class.getName());
                }
                break;
            case 2:
                fragment = Fragment.instantiate(context, PlayerShowNotesFragment.class.getName());
                break;
            default:
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, source 3 and position 1 give AudioPlayerViewPagerAdapter_3_1.
        return "AudioPlayerViewPagerAdapter_" + sourceId + "_" + position;
    }

    @Override
    public int getCount() {
        // Single page gives 1; otherwise 3 with the playlist tab or 2 without.
        return singlePage ? 1 : (hasExtraTab ? 3 : 2);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d("AudioPlayerViewPagerAdapter", "destroyItem(" + position + ")");
        super.destroyItem(container, position, object);
        // The cursor is cleared after the base class has removed the fragment.
        if (object instanceof ListDataListener) {
            ((ListDataListener) object).clearCursor();
        }
    }

    public int getDefaultPage() {
        return defaultPage;
    }
}
