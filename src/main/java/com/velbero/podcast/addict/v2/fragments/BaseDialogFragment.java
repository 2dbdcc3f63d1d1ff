/*
 * Keeps a typed reference to the hosting FragmentActivity between attach and detach, and fetches
 * the application singleton once the activity is created, so subclass dialogs can use both from
 * their callbacks.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

/**
 * Base DialogFragment providing additional functionalities
 * <p>
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected FragmentActivity activity;
    protected PodcastAddictApplication app = null;

    public FragmentActivity getFragmentActivity() {
        return activity;
    }

    @Override
    public void onAttach(Activity fragmentActivity) {
        super.onAttach(fragmentActivity);
        // The cast throws ClassCastException if the host activity is not a FragmentActivity.
        this.activity = (FragmentActivity) fragmentActivity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so getFragmentActivity returns null once the fragment is detached.
        this.activity = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = PodcastAddictApplication.getInstance();
    }
}
