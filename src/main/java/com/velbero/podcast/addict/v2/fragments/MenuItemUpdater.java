/*
 * Background job for one drawer row. It reads the row's subtitle for its destination from the app
 * database through MenuLabelHelper, then posts the text to the UI thread as a MenuItemTextUpdater,
 * which writes it into the row's counter. It does nothing without an activity. It skips the UI
 * post when the label is null or the activity is finishing.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.Activity;
import android.util.Log;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.MenuLabelHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

public class MenuItemUpdater implements Runnable {

    private final Activity activity;
    final MenuRowHolder row;
	private final Destination itemType;
    private final boolean debugTiming;
			

	public MenuItemUpdater(final Activity pactivity, final MenuRowHolder prow, final Destination type) {
        activity = pactivity;
        row = prow;
        itemType = type;
        debugTiming = false;
    }
	@Override
	public void run() {
        ThreadHelper.nameCurrentThread(this);

        if (activity != null) {
	        final long start = System.currentTimeMillis();
	
		    try {
			    // Runs on the worker thread started by SlidingMenuFragment.updateAllRows, so the
			    // database query stays off the UI thread.
			    final String label = MenuLabelHelper.getMenuSubtitle(PodcastAddictApplication.getInstance().getDatabase(),row.getItem().getTarget());
			    // Not a real time UI but let's make sure the menu exist
			    if (label != null && activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new MenuItemTextUpdater(this, label));
			    }
		    } catch (final Throwable e) {
			    // Any Throwable is caught here so a failure for this row does not escape run()
			    // uncaught; other rows have their own threads and are unaffected.
			    com.a.a.h.a(e);
		    }
	
		    // The constructor sets debugTiming to false, so this timing log stays off unless that
		    // is changed.
		    if (debugTiming) {
			    Log.d("SlidingMenuFragment", "SlidingMenu item \"" + itemType.name() + "\" updated in " + (System.currentTimeMillis() - start) + "ms");
		    }
	    }
	}
}
