/*
 * Pager adapter for the two playlist tabs, audio at position 0 and video at position 1, each a
 * fragment created by class name. Tab titles embed counts read from the PlaylistManager singleton
 * each time a title is requested.
 */
package com.velbero.podcast.addict.v2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velbero.podcast.addict.v2.fragments.PlaylistAudioFragment;
import com.velbero.podcast.addict.v2.fragments.PlaylistVideoFragment;
import com.velbero.podcast.addict.v2.model.PlaylistManager;

/** Pager adapter for the playlist screen (audio/video tab) */
public class MediaTypePagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public MediaTypePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only positions 0 and 1 produce a fragment; any other position returns null, so getCount
        // must stay in step with these cases.
        switch (position) {
            case 0:
                fragment = Fragment.instantiate(context, PlaylistAudioFragment.class.getName());
                break;
            case 1:
                fragment = Fragment.instantiate(context, PlaylistVideoFragment.class.getName());
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";

        switch (position) {
            case 0:
                int playlistItemCount = PlaylistManager.getInstance().getAudioCount();
                title = "Audio";
                // For example, 4 audio items give "Audio (4)", while zero or a negative count
                // gives "Audio (-)"; the labels are fixed English text, not resources.
                if (playlistItemCount > 0) {
                    title += " (" + playlistItemCount + ")";
                } else {
                    title += " (-)";
                }
                break;
            case 1:
                playlistItemCount = PlaylistManager.getInstance().getVideoCount();
                title = "Video";
                if (playlistItemCount > 0) {
                    title += " (" + playlistItemCount + ")";
                } else {
                    title += " (-)";
                }
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // Matches the two cases handled by getItem and getPageTitle.
        return 2;
    }
}
