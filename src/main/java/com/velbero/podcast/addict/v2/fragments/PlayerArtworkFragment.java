/*
 * Shows the current episode's artwork in the player and opens the episode screen when the image is
 * tapped. The views are bound in onCreateView and filled at once through onItemChanged, which
 * EpisodeAwareFragment also calls on later episode changes. Without both an episode and a playlist
 * it shows a default image instead.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.f.bitmap.ImageType;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;

/**
 * The episode artwork display in the player
 *
 */
public class PlayerArtworkFragment extends EpisodeAwareFragment implements View.OnClickListener {

    private ImageView thumbnail = null;
    private TextView placeholder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_artwork_fragment, container, false);
        bindViews(view);
        // Called here so a newly created view shows the episode that is already current.
        onItemChanged();
        return view;
    }

    private void bindViews(View view) {
        if (view != null){
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            thumbnail.setOnClickListener(this);
            placeholder = (TextView) view.findViewById(R.id.placeHolder);
        }
    }

    @Override
    public void onClick(View v) {
        if (episode != null) {
            Intent intent = ActivityHelper.createEpisodeIntent(getActivity(), episode.getKey());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onItemChanged() {
        // Guards against calls made before onCreateView has bound the views.
        if (thumbnail != null){
            if (episode != null && playlist != null) {
                // The placeholder text is set from the playlist and passed to the loader, which
                // uses it when no artwork is shown.
                BitmapHelper.bindPodcastTitle(placeholder, playlist);
                EpisodeHelper.loadEpisodeArtwork(thumbnail, episode, playlist, ImageType.HIGH_RES, 3, placeholder);
            } else {
                // Fallback used when episode or playlist is missing; the view is filled with no
                // episode or playlist data.
                PodcastAddictApplication.getInstance().getDataHolder().displayImage(thumbnail, -1L, -1L, 3, ImageType.HIGH_RES, null);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the page the user can see consumes the item, so other pages' fragments still get
        // their own context menu selections.
        return getUserVisibleHint();
    }
}
