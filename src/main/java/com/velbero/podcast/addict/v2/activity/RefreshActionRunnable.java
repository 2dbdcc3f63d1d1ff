/*
 * Runnable that names its thread and then starts the update_anim animation on the episode list's
 * refresh menu item, using the action view from the refresh_action_view layout.
 */
package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

class RefreshActionRunnable implements Runnable {
	RefreshActionRunnable(final AbstractEpisodeListActivity aOwn) {
		owner = aOwn;
	}


	final AbstractEpisodeListActivity owner;


	@Override
	public void run(){
		ThreadHelper.nameCurrentThread(this);
		ActivityHelper.startMenuAnimation(owner, owner.refreshMenuItem, owner.getActionButton(R.layout.refresh_action_view), R.anim.update_anim);
	}
}
