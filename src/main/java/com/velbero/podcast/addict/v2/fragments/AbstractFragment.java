/*
 * Base fragment that keeps a typed reference to its host activity while attached and picks up the
 * application singleton once the activity exists. onAttach sets workerActivity and onDetach clears
 * it, so it is null outside that window. application stays null until onActivityCreated. Context
 * menu selections are passed to analytics and always reported as handled.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.helpers.AnalyticsHelper;

public abstract class AbstractFragment extends Fragment {

    /**
     * Parent work activity
     */
    protected AbstractWorkerActivity workerActivity;
    
    /**
     * Application context
     */
    protected PodcastAddictApplication application = null;

    /**
     * Return the encapsulating activity object.
     */
    public AbstractWorkerActivity getWorkerActivity() {
        return workerActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not an AbstractWorkerActivity, so every host
        // must extend it.
        workerActivity = (AbstractWorkerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the detached activity; callers must check for
        // null.
        workerActivity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here rather than in onAttach, so it is still null during onCreate and onCreateView.
        application = PodcastAddictApplication.getInstance();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Subclasses call this through super to get the tracking, then handle the item themselves.
        AnalyticsHelper.trackEventNoOp("AbstractFragment", item.getTitle().toString());
        // Always true, so Android stops dispatching the item to other fragments once it reaches
        // this one.
        return true;
    }
}
