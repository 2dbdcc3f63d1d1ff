package com.velbero.podcast.addict.v2.service.player;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.concurrent.ThreadFactory;

class PlayerThreadFactory implements ThreadFactory {

	final PlayerTask playerTask;

	PlayerThreadFactory(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public Thread newThread(final Runnable r) {
		// Thread.MIN_PRIORITY is applied to every thread; most runnables name their thread themselves.
		Thread thread = new Thread(r);
		ThreadHelper.setThreadPriority(thread, Thread.MIN_PRIORITY);
		return thread;
	}
}
