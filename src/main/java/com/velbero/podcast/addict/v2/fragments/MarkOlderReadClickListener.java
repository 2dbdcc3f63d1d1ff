/*
 * Yes button of the confirmation for marking older episodes read: it closes the dialog and passes
 * the stored episode and count to EpisodeListFragment.markEpisodesRead.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.content.DialogInterface;

import com.velbero.podcast.addict.v2.model.Episode;

class MarkOlderReadClickListener implements DialogInterface.OnClickListener {
	final EpisodeListFragment fragment;
	private final Episode episode;
	/**
	 * Despite its name, this holds the count of older episodes shown in the dialog.
	 */
	private final int position;
	MarkOlderReadClickListener(EpisodeListFragment fragment, Episode episode, int position) {
		this.fragment = fragment;
      this.episode = episode;
      this.position = position;
  }
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		arg0.dismiss();
		fragment.markEpisodesRead(episode, position);
	}
}
