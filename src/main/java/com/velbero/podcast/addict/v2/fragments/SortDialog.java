/*
 * Builds an alert dialog of radio buttons for choosing how a playlist's episodes are sorted.
 * newInstance reads the stored order into sortOrder, and onCreateDialog checks the matching
 * button. SortOrderChangeListener then writes every new pick straight to preferences. Picks never
 * change sortOrder itself, so Cancel (ApplySortListener) writes it back to undo them, while OK
 * (ConfirmPlaylistListener) keeps the saved pick and schedules a playlist update. Both fields go
 * into the instance state and are read back when the dialog is recreated.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.EpisodeSortOrder;
import com.velbero.podcast.addict.v2.PlaylistType;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.PlayListActivity;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;

/**
 * Dialog letting the user choose the episode sort order of a playlist.
 */
public class SortDialog extends BaseDialogFragment {

    /**
     * Playlist whose sorting is shown and stored; it is package-private so the listeners in this
     * package can read it.
     */
    PlaylistType playlist;
    /**
     * Order at the time the dialog opened. The listeners read it but never assign it, so it is the
     * value Cancel restores.
     */
    EpisodeSortOrder sortOrder;

    /**
     * @return a sortDialog set to the user preference for that playlist
     */
    public static SortDialog newInstance(PlaylistType values) {
        SortDialog frag = new SortDialog();
        frag.setPlaylist(values);
        // setSortOrder turns a null preference into MANUAL, so a playlist with no stored order
        // opens with Manual checked.
        frag.setSortOrder(AppPreferences.getPlaylistSorting(values));
        return frag;
    }

    /**
     * Maps sortOrder to its radio button id; an order without a case checks nothing. For example,
     * a stored SORT_BY_NAME_DESC checks sortByNameDesc.
     */
    private void checkSortOption(RadioGroup radioGroup) {
        if (radioGroup != null) {
            EpisodeSortOrder option = getSortOrder();
            switch (option) {
                case MANUAL:
                    radioGroup.check(R.id.manualSorting);
                    break;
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
                case SORT_BY_PODCAST_NAME_ASC:
                    radioGroup.check(R.id.sortByPodcastNameAsc);
                    break;
                case SORT_BY_PODCAST_NAME_DESC:
                    radioGroup.check(R.id.sortByPodcastNameDesc);
                    break;
                case SORT_BY_PODCAST_PRIORITY_ASC:
                    radioGroup.check(R.id.sortByPodcastPriorityAsc);
                    break;
                case SORT_BY_PODCAST_PRIORITY_DESC:
                    radioGroup.check(R.id.sortByPodcastPriorityDesc);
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
        // The opening order is kept across recreation of the dialog, so Cancel still restores it.
        if (savedInstanceState != null) {
            playlist = (PlaylistType) savedInstanceState.getSerializable("playlist");
            sortOrder = (EpisodeSortOrder) savedInstanceState.getSerializable("sortOrder");
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.playlist_sort_dialog_layout, null);

        RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
        // A layout without the radioGroup id is reported, but the dialog is still built, only
        // without a preselected button or change listener.
        if (radioGroup == null) {
            CrashReporter.report(new Exception("PlayListSortDialog, Failed to retrieve the radioGroup View"));
        } else {
            // The button is checked before the listener is attached, so the preselection does not
            // fire onCheckedChanged and rewrite preferences.
            checkSortOption(radioGroup);
            radioGroup.setOnCheckedChangeListener(new SortOrderChangeListener(this));
        }
        // Cancel writes the opening order back; OK keeps whatever the change listener last stored.
        return new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.orderBy)).setIcon(R.drawable.content_import_export).setView(view)
                .setNegativeButton(getActivity().getString(R.string.cancel), new ApplySortListener(this))
                .setPositiveButton(getActivity().getString(R.string.ok), new ConfirmPlaylistListener(this)).create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The superclass state is saved first, then both fields under the keys that onCreateDialog
        // reads back.
        super.onSaveInstanceState(outState);
        outState.putSerializable("playlist", playlist);
        outState.putSerializable("sortOrder", sortOrder);
    }

    /**
     * Fills the fields from the host activity first if either of them is missing.
     */
    public EpisodeSortOrder getSortOrder() {
        syncFromActivity();
        return sortOrder;
    }

    /**
     * Acts only when sortOrder or playlist is null and the host is a PlayListActivity. It then
     * replaces both, taking the playlist from the activity and that playlist's stored order from
     * preferences. Any other host leaves the fields as they are.
     */
    private void syncFromActivity() {
        if (sortOrder == null || playlist == null) {
            if (getActivity() instanceof PlayListActivity) {
                playlist = ((PlayListActivity) getActivity()).getPlaylistType();
                sortOrder = AppPreferences.getPlaylistSorting(playlist);
            }
        }
    }

    /**
     * Null becomes MANUAL, so checkSortOption and Cancel always have a concrete order to use.
     */
    public void setSortOrder(EpisodeSortOrder sortOrder) {
        this.sortOrder = (sortOrder == null) ? EpisodeSortOrder.MANUAL : sortOrder;
    }

    public void setPlaylist(PlaylistType playlist) {
        this.playlist = playlist;
    }
}
