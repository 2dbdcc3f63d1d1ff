/*
 * Passes media button intents to MediaButtonHelper and, when the helper reports it handled one,
 * aborts an ordered broadcast so lower-priority receivers do not get it.
 */
package com.velbero.podcast.addict.v2.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velbero.podcast.addict.v2.helpers.MediaButtonHelper;

public class PodcastAddictMediaButtonReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (MediaButtonHelper.onMediaButton(context, intent)) {
	            if (isOrderedBroadcast()) {
	                abortBroadcast();
	            }
			}			
        }
	}
}
