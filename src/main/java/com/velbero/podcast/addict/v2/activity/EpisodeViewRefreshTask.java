/*
 * Posted to the handler by EpisodeView.scheduleCommentRefresh. When run, it names the current
 * thread through ThreadHelper and calls refreshCommentList with the two flags it was built with.
 */
package com.velbero.podcast.addict.v2.activity;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

class EpisodeViewRefreshTask implements Runnable {
	final EpisodeView episodeView;
	private final boolean fetchComments;
	private final boolean keepPosition;
	
	EpisodeViewRefreshTask(final EpisodeView ev, final boolean fetchComments, final boolean markAsRead) {
		episodeView = ev;
		this.fetchComments = fetchComments;
		this.keepPosition = markAsRead;
	}
	
	@Override
	public void run() {
		ThreadHelper.nameCurrentThread(this);
		episodeView.refreshCommentList(fetchComments, keepPosition);
	}
}
