/*
 * Shows the current episode's HTML show notes in a WebView inside the player. The view is bound in
 * onCreateView and filled at once through onItemChanged, which also runs on later episode changes
 * once the view exists. Context items are consumed only while this page is visible to the user.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;

/**
 * The showNotes info display in the player
 */
public class PlayerShowNotesFragment extends EpisodeAwareFragment {

    private WebView webView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_shownotes_fragment, container, false);
        bindViews(view);
        onItemChanged();
        return view;
    }

    private void bindViews(View view) {
        if (view != null) {
            webView = (WebView) view.findViewById(R.id.webView);
        }
    }

    @Override
    public void onItemChanged() {
        // Skipped when no episode is set yet or the view has not been created.
        if (episode != null && webView != null) {
            ActivityHelper.loadWebContent(getActivity(), webView, episode.getHtmlDescription());
            ActivityHelper.configureWebView(getActivity(), webView);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return getUserVisibleHint();
    }
}
