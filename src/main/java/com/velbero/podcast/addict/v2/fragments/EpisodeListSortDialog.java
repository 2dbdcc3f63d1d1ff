/*
 * Shows a dialog of radio buttons for choosing how one podcast's episodes are sorted. The current
 * order is read from preferences when the dialog is created and stored in its arguments. It is
 * pre-checked without triggering a save. SortOptionChangeListener then saves every new choice at
 * once. OK broadcasts a re-sort, while Cancel writes the original order back to undo those saves.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.crash.reporting.CrashReporter;

public class EpisodeListSortDialog extends BaseDialogFragment {

	public EpisodeListSortDialog() {
	}

	/**
	 * The podcast's current sorting is captured here so Cancel can restore it even after the radio
	 * listener has overwritten the preference.
	 */
	public static EpisodeListSortDialog newInstance(long podcastId) {
		EpisodeListSortDialog frag = new EpisodeListSortDialog();
		Bundle args = new Bundle();
		args.putSerializable("sorting", AppPreferences.getEpisodeSorting(podcastId));
		args.putLong("podcastId", podcastId);
		frag.setArguments(args);
		return frag;
	}
	
	/**
	 * Maps a sort order to its radio button; an order with no matching case leaves no button
	 * checked.
	 */
	private void checkSortOption(RadioGroup radioGroup, EpisodeSortOrder sortOrder) {
		if (radioGroup != null) {
			switch (sortOrder) {
				case SORT_BY_PUBLICATION_DATE_ASC:
					radioGroup.check(R.id.sortByPublicationDateAsc);
					break;
				case SORT_BY_PUBLICATION_DATE_DESC:
					radioGroup.check(R.id.sortByPublicationDateDesc);
					break;
				case SORT_BY_NAME_ASC:
					radioGroup.check(R.id.sortByNameAsc);
					break;
				case SORT_BY_NAME_DESC:
					radioGroup.check(R.id.sortByNameDesc);
					break;
				case SORT_BY_DURATION_ASC:
					radioGroup.check(R.id.sortByDurationAsc);
					break;
				case SORT_BY_DURATION_DESC:
					radioGroup.check(R.id.sortByDurationDesc);
					break;
				case SORT_BY_REMAINING_TIME_ASC:
					radioGroup.check(R.id.sortByRemainingTimeAsc);
					break;
				case SORT_BY_REMAINING_TIME_DESC:
					radioGroup.check(R.id.sortByRemainingTimeDesc);
					break;
				case SORT_BY_SIZE_ASC:
					radioGroup.check(R.id.sortBySizeAsc);
					break;
				case SORT_BY_SIZE_DESC:
					radioGroup.check(R.id.sortBySizeDesc);
					break;
				case SORT_BY_DOWNLOAD_DATE_ASC:
					radioGroup.check(R.id.sortByDownloadDateAsc);
					break;
				case SORT_BY_DOWNLOAD_DATE_DESC:
					radioGroup.check(R.id.sortByDownloadDateDesc);
					break;
				case SORT_BY_RATING_ASC:
					radioGroup.check(R.id.sortByRatingAsc);
					break;
				case SORT_BY_RATING_DESC:
					radioGroup.check(R.id.sortByRatingDesc);
					break;
				default:
					break;
			}
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EpisodeSortOrder sortOrder = (EpisodeSortOrder) getArguments().getSerializable("sorting");
		long podcastId = getArguments().getLong("podcastId");
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.episode_list_sort_dialog_layout, null);

		RadioGroup rb = (RadioGroup) view.findViewById(R.id.radioGroup);
		if (rb == null) {
			CrashReporter.report(new Exception("EpisodeListSortDialog, Failed to retrieve the radioGroup View"));
		} else {
			// The initial check happens before the listener is attached, so opening the dialog
			// does not write the preference.
			checkSortOption(rb, sortOrder);
			rb.setOnCheckedChangeListener(new SortOptionChangeListener(this,podcastId));
		}

		// Cancel restores the order captured at creation, and OK only broadcasts a re-sort because
		// the choice was already saved on each change.
		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.orderBy))
				.setIcon(R.drawable.content_import_export)
				.setView(view)
				.setNegativeButton(getActivity().getString(R.string.cancel), new SortConfirmClickListener(this, sortOrder, podcastId))
				.setPositiveButton(getActivity().getString(R.string.ok), new RefreshClickListener(this))
		.create();
	}
}
