/*
 * Handles a task that the executor refuses: the runnable is dropped without being run, and a new
 * Exception is passed to com.a.a.h.a. Neither argument is used.
 */
package com.velbero.podcast.addict.v2.service.player;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Report submit rejected by the executor
 */
class LoggingRejectionHandler implements RejectedExecutionHandler {

	final PlayerTask playerTask;

	LoggingRejectionHandler(PlayerTask playerTask) {
		this.playerTask = playerTask;
	}

	@Override
	public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
		com.a.a.h.a(new Exception("Rejected execution of runnable"));
	}
}
