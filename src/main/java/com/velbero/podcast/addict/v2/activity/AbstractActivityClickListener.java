package com.velbero.podcast.addict.v2.activity;

import android.content.DialogInterface;

/**
 * Dialog click listener that does nothing.
 */
class AbstractActivityClickListener implements DialogInterface.OnClickListener {

	final AbstractActivity activity;

	/**
	 * Instantiates a new abstract activity click listener.
	 *
	 * @param activity the activity
	 */
	AbstractActivityClickListener(AbstractActivity activity) {
		this.activity = activity;
	}

	/**
	 * The button only closes the dialog. The activity reference is stored but never read here.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing to do
	}
}
