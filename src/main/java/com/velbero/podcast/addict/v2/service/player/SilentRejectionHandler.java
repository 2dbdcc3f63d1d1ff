/*
 * Drops runnables that the executor refuses, without running, logging or throwing. A submit to an
 * executor using this handler therefore never raises RejectedExecutionException.
 */
package com.velbero.podcast.addict.v2.service.player;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Silently ignore submit rejected by the executor
 */
class SilentRejectionHandler implements RejectedExecutionHandler {

	final PlayerTask playerTask;

	SilentRejectionHandler(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
	}
}
