/*
 * Button listener for the locale restart warning: a click calls exitApp on the application with
 * the context given at construction.
 */
package com.velbero.podcast.addict.v2.helpers;

import android.content.Context;
import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;

/**
 * Exits the app once the locale restart warning is confirmed
 */
class AppLocaleRestartClickListener implements DialogInterface.OnClickListener {
	private final Context context;

	AppLocaleRestartClickListener(AppLocaleChangeListener appLocaleChangeListener, Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PodcastAddictApplication.getInstance().exitApp(context);
	}
}
