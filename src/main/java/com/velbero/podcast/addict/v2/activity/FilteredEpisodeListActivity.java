/*
 * Shows episodes picked by a where clause, an order clause and a row limit passed as intent
 * extras, plus a Destination read by ordinal that sets the title, the drawer selection and which
 * menu items appear. readIntentExtras runs before the superclass onCreate, so these fields are
 * already set while it runs, and it runs again for each new intent that is not a search. When
 * podcast filtering applies, updatePodcastFilter fills a spinner with per-podcast episode counts,
 * and getBaseSelection adds the chosen podcast id to the where clause. Each change callback
 * rebuilds that spinner only for the list type its change affects.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SpinnerEntry;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastEpisodesReadTask;
import com.velbero.podcast.addict.v2.adapter.SpinnerItemAdapter;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.fragments.EpisodeListFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.MenuLabelHelper;
import com.velbero.podcast.addict.v2.helpers.PlaylistHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.helpers.ScrollUtils;
import com.velbero.podcast.addict.v2.model.Episode;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.util.Collections;
import java.util.List;

public class FilteredEpisodeListActivity extends AbstractEpisodeListActivity {
	/**
	 * Raw selection from the intent; null when the extra is absent, which getBaseSelection treats
	 * as an empty clause.
	 */
	private String whereClause = null;
	private String orderByClause = null;
	/**
	 * -1 means no limit; readIntentExtras turns a missing or zero extra into -1.
	 */
	private int limitClause = -1;
	/**
	 * Picked by ordinal from the menuItem extra; it stays null if the intent had no extras.
	 */
	private Destination listType;
	private SpinnerItemAdapter podcastAdapter = null;
	private ViewGroup podcastFilterLayout = null;
	private Spinner podcastSpinner = null;
	/**
	 * True only for the downloaded-episodes list, where onPrepareOptionsMenu keeps the
	 * download-unread item hidden.
	 */
	private boolean unreadDownloadHidden = false;
	/**
	 * Set by updatePodcastFilter: true only when the preference is on, the list is not
	 * ALL_EPISODES and at least two podcasts match.
	 */
	private boolean podcastFilteringEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so listType and the clauses are already set while
		// the superclass runs.
		readIntentExtras(getIntent());
		super.onCreate(savedInstanceState);
		// The podcast filter is built after the superclass setup; when filtering applies it reads
		// podcastSpinner, so that view must already have been found.
		updatePodcastFilter();
		applyListType();
	}

	/**
	 * Does nothing while listType is null; otherwise it hides download-unread for the downloaded
	 * list, takes the title from the menu label and moves the drawer selection when a drawer
	 * fragment exists.
	 */
	private void applyListType() {
		if (listType != null) {
			setUnreadDownloadHidden(listType == Destination.DOWNLOADED_EPISODES);
			setTitle(MenuLabelHelper.getMenuLabel(this, listType));
			if (leftDrawerFragment != null) {
				leftDrawerFragment.updateSelection(listType);
			}
		}
	}

	public Destination getListType() {
		return listType;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Search intents are ignored here; any other intent replaces the current one, reloads the
		// extras and the filter, scrolls the list back to the top and reloads the data through
		// onUpdate.
		if (intent != null && !Intent.ACTION_SEARCH.equals(intent.getAction())) {
			setIntent(intent);
			readIntentExtras(intent);
			updatePodcastFilter();
			applyListType();
			if ((controller != null) && (controller instanceof EpisodeListFragment)) {
				ScrollUtils.scrollToTop(((EpisodeListFragment) controller).getListView());
			}
			onUpdate();
		}
	}

	private void readIntentExtras(Intent intent) {
		// A null intent leaves every field unchanged; an intent with no extras only reports an
		// exception and keeps the old values.
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				whereClause = extras.getString("whereClause");
				orderByClause = extras.getString("orderByClause");
				limitClause = extras.getInt("limitClause");
				// getInt returns 0 for a missing key, so 0 is mapped to -1, meaning no limit,
				// while a limit such as 50 stays 50.
				if (limitClause == 0) {
					limitClause = -1;
				}
				// The menuItem extra holds a Destination ordinal; a missing key gives 0, the first
				// constant, and an ordinal outside the range throws.
				listType = Destination.values()[extras.getInt("menuItem")];
			} else {
				CrashReporter.logException(new Exception("Failed to open FilteredEpisodeListActivity: " + MiscUtils.getStackTraceString()));
			}
		}
	}

	/**
	 * Counts the loaded episodes the mark action would change: unseen ones when marking read, seen
	 * ones when marking unread. With 3 seen and 2 unseen this gives 2 for read and 3 for unread.
	 */
	private int countEpisodes(boolean markAllRead) {
		int countOfEpisodesToProcess = 0;
		List<Episode> dataSet = getEpisodes();
		if (markAllRead) {
			for (Episode episode : dataSet) {
				if (!episode.isSeen()) {
					countOfEpisodesToProcess++;
				}
			}
		} else {
			for (Episode episode : dataSet) {
				if (episode.isSeen()) {
					countOfEpisodesToProcess++;
				}
			}
		}
		return countOfEpisodesToProcess;
	}

	@Override
	protected void setAllSelected(final boolean markAllRead) {
		// The task reuses getBaseSelection, so a selected podcast also narrows which episodes get
		// marked, while the count from the loaded list picks between a confirm dialog, with plural
		// text above one, and a toast when nothing would change.
		final MarkPodcastEpisodesReadTask readTask = new MarkPodcastEpisodesReadTask(getBaseSelection(), markAllRead);
		if (readTask != null) {
			long numberOfEpisodes = countEpisodes(markAllRead);
			boolean isPlural = false;
			if (numberOfEpisodes > 1) {
				isPlural = true;
			}
			if (numberOfEpisodes > 0) {
				showConfirmDialog(readTask, null, (markAllRead ? getString(R.string.markAllRead) + "..." : getString(R.string.markAllUnRead) + "..."), (markAllRead ? getString(R.string.confirmEpisodesRead) : getString(R.string.confirmEpisodesUnRead)), isPlural);
			} else {
				ActivityHelper.showToast(this, (markAllRead ? getString(R.string.noEpisodeMarkedRead) : getString(R.string.noEpisodeMarkedUnRead)));
			}
		}
	}

	@Override
	protected boolean isFilterEnabled() {
		return AppPreferences.isHideSeenEpisodes();
	}

	@Override
	protected String getBaseSelection() {
		// A null whereClause becomes empty, so the podcast term is then the whole selection.
		String localClause = TextHelper.nullToEmpty(whereClause);
		if (podcastFilteringEnabled) {
			long podcastId = getSelectedPodcastId();
			// -1 stands for the All podcasts entry or no selection and adds nothing; otherwise a
			// clause C with podcast 7 becomes "C AND podcast_id = 7", and an empty clause becomes
			// just "podcast_id = 7".
			if (podcastId != -1) {
				if (!TextUtils.isEmpty(localClause)) {
					localClause += " AND ";
				}
				localClause += "podcast_id = " + podcastId;
			}
		}

		return localClause;
	}

	@Override
	protected String getSortOrder() {
		return PodcastDatabase.getEpisodeSortOrder(-1);
	}

	@Override
	protected int getMaxItems() {
		return limitClause;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem;
		super.onCreateOptionsMenu(menu);
		menuItem = menu.findItem(R.id.downloadUnread);
		menuItem.setVisible(listType != Destination.DOWNLOADED_EPISODES);
		if (listType == Destination.DOWNLOADED_EPISODES) {
			menuItem = menu.findItem(R.id.deleteReadEpisodes);
			if (menuItem != null) {
				menuItem.setVisible(true);
			}
			menuItem = menu.findItem(R.id.deleteEveryEpisodes);
			if (menuItem != null) {
				menuItem.setVisible(true);
			}
			menuItem = menu.findItem(R.id.enqueueEveryEpisodes);
			if (menuItem != null) {
				menuItem.setVisible(true);
			}
		}

		menuItem = menu.findItem(R.id.podcastFiltering);
		if (menuItem != null) {
			if (listType != Destination.ALL_EPISODES) {
				menuItem.setVisible(true);
			}
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.downloadUnread);
		if (menuItem != null) {
			menuItem.setVisible(episodeCount > 0 && !isUnreadDownloadHidden());
		}
		if (listType == Destination.DOWNLOADED_EPISODES) {
			menuItem = menu.findItem(R.id.deleteReadEpisodes);
			if (menuItem != null) {
				menuItem.setVisible(true);
			}
		}
		menuItem = menu.findItem(R.id.podcastFiltering);
		if (menuItem != null) {
			menuItem.setChecked(AppPreferences.isFilterEpisodesByPodcast());
		}

		ActivityHelper.updateDisplayModeMenu(this, menu, AppPreferences.getEpisodeDisplayMode());

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.podcastFiltering:
				// Flips the stored preference and rebuilds the spinner; when filtering is turned
				// off, the list is reloaded at once so the podcast term drops out of the
				// selection.
				boolean enabled = !AppPreferences.isFilterEpisodesByPodcast();
				AppPreferences.setFilterEpisodesByPodcast(enabled);
				updatePodcastFilter();
				if (!enabled) {
					onUpdate();
				}
				break;
			case R.id.showHide:
				// Search results get a toast here instead of the superclass show/hide handling.
				if (listType == Destination.SEARCH_EPISODES) {
					ActivityHelper.showToast(this, getString(R.string.uselessButton));
				} else {
					super.onOptionsItemSelected(item);
				}
				break;
			case R.id.deleteReadEpisodes:
				// The two delete actions pass the same loaded episodes and differ only in the
				// boolean.
				ActivityHelper.confirmEpisodesDeletion(this, getEpisodes(), true);
				break;
			case R.id.deleteEveryEpisodes:
				ActivityHelper.confirmEpisodesDeletion(this, getEpisodes(), false);
				break;
			case R.id.enqueueEveryEpisodes:
				// Loaded episodes are grouped by playlist type before they are enqueued.
				ActivityHelper.enqueueEpisodes(this, PlaylistHelper.groupByPlaylistType(getEpisodes()));
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
			case 13:
				if (args != null && dialog instanceof AlertDialog) {
					AlertDialog alertDialog = (AlertDialog) dialog;
					List<Long> dataSet = (List<Long>) args.getSerializable("episodeIds");
					// The size is passed both to pick the plural form and as the format argument,
					// so 3 ids select the plural text showing 3.
					alertDialog.setMessage(getResources().getQuantityString(R.plurals.downloadCancelConfirmation, dataSet.size(), dataSet.size()));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new FilteredEpisodeConfirmListener(this, dataSet));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case 13:
				if (args != null) {
					List<Long> dataSet = (List<Long>) args.getSerializable("episodeIds");
					if (dataSet != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						dialog = builder.setTitle(getString(R.string.cancelDownloads) + "...")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(getResources().getQuantityString(R.plurals.downloadCancelConfirmation, dataSet.size(), dataSet.size()))
								.setPositiveButton(getString(R.string.yes), new FilteredEpisodeDeleteListener(this, dataSet))
								.setNegativeButton(getString(R.string.no), new FilteredEpisodeDismissListener(this))
								.create();
					}
				}
				break;
			default:
				dialog = super.onCreateDialog(id, args);
				break;
		}
		return dialog;
	}

	public boolean isUnreadDownloadHidden() {
		return unreadDownloadHidden;
	}

	public void setUnreadDownloadHidden(boolean unreadDownloadHidden) {
		this.unreadDownloadHidden = unreadDownloadHidden;
	}

	@Override
	public Destination getCurrentCallback() {
		return listType;
	}

	// Podcast filtering
	private long getSelectedPodcastId() {
		// Returns -1 unless filtering is enabled, the spinner exists and an entry is selected; the
		// All podcasts entry also carries -1.
		long result = -1;
		if (podcastFilteringEnabled && podcastSpinner != null) {
			SpinnerEntry entry = (SpinnerEntry) podcastSpinner.getSelectedItem();
			if (entry != null) {
				result = entry.getPodcastId();
			}
		}
		return result;
	}

	@Override
	protected void initPlayerController() {
		super.initPlayerController();

		// The filter row stays hidden until updatePodcastFilter finds that filtering applies.
		podcastFilterLayout = (ViewGroup) findViewById(R.id.podcastFilterLayout);
		podcastFilterLayout.setVisibility(podcastFilteringEnabled ? View.VISIBLE : View.GONE);
		podcastSpinner = (Spinner) findViewById(R.id.podcastSpinner);
	}

	@Override
	protected void toggleShowHide(MenuItem item) {
		// The counts query receives isFilterEnabled, so the spinner is rebuilt after the
		// superclass toggles seen-episode hiding.
		super.toggleShowHide(item);
		updatePodcastFilter();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void updatePodcastFilter() {
		System.currentTimeMillis();
		// ALL_EPISODES never gets the filter, and no list gets it while the preference is off.
		if (listType == Destination.ALL_EPISODES || !AppPreferences.isFilterEpisodesByPodcast()) {
			podcastFilteringEnabled = false;
		} else {
			// Counts come from the raw whereClause rather than getBaseSelection, so the podcast
			// choice does not shrink the list of podcasts offered.
			List<SpinnerEntry> entries = dataManager.getPodcastCountsMatching(whereClause, isFilterEnabled());
			Collections.sort(entries);
			// The old position and id are read before the adapter is refilled, so the previously
			// chosen podcast can be found again at its new position.
			int selectedPosition = podcastSpinner.getSelectedItemPosition();
			long oldSelectedId = getSelectedPodcastId();
			if (entries != null) {
				// One matching podcast turns filtering off; two or more turn it on.
				podcastFilteringEnabled = (entries.size() > 1);
			}
			if (podcastFilteringEnabled) {
				// index starts at 1 because the All podcasts entry is inserted at position 0
				// afterwards, and newPosition stays 0 (All) if the old podcast is gone. For
				// example, old id 42 found as the third sorted entry gives newPosition 3.
				int index = 1;
				int newPosition = 0;
				int evaluatedCount = 0;
				for (SpinnerEntry entry : entries) {
					// The All entry's count is the sum of every podcast count, for example 4 + 2 +
					// 5 = 11.
					evaluatedCount += entry.getCount();
					Podcast podcast = app.getPodcast(entry.getPodcastId());
					if (podcast != null) {
						entry.setLabel(PodcastHelper.getPodcastTitle(podcast));
						// Entries whose podcast the app cannot find keep their label and can never
						// be reselected.
						if (podcast.getKey() == oldSelectedId) {
							newPosition = index;
						}
					}
					index++;
				}
				entries.add(0, new SpinnerEntry(-1, getString(R.string.allPodcasts), evaluatedCount));
				// An existing adapter is refilled in place; addAll exists only from Honeycomb on,
				// so older versions add entries one at a time.
				if (podcastAdapter != null) {
					podcastAdapter.clear();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						podcastAdapter.addAll(entries);
					} else {
						for (SpinnerEntry spinnerEntry : entries) {
							podcastAdapter.add(spinnerEntry);
						}
					}
					// The selection moves only when the position differs, and a failure is logged
					// instead of thrown.
					if (selectedPosition != newPosition) {
						try {
							podcastSpinner.setSelection(newPosition);
						} catch (Exception e) {
							CrashReporter.logException(e);
						}
					}
				} else {
					podcastAdapter = new SpinnerItemAdapter(this, android.R.layout.simple_spinner_item, entries);
					podcastSpinner.setAdapter(podcastAdapter);
					podcastSpinner.setOnItemSelectedListener(new FilteredEpisodeSpinnerListener(this));
				}
			}
		}

		// Visibility is updated on every path, including when filtering has just been turned off.
		if (podcastFilterLayout != null) {
			podcastFilterLayout.setVisibility(podcastFilteringEnabled ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected void updateAll(long episodeId) {
		super.updateAll(episodeId);
		if (listType == Destination.DOWNLOADED_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void onDownloadsChanged() {
		super.onDownloadsChanged();
		if (listType == Destination.DOWNLOADED_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void refreshViews() {
		super.refreshViews();
		if (listType == Destination.DOWNLOADED_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void hideDialogs(int count) {
		super.hideDialogs(count);
		if (count > 0 && listType == Destination.LASTEST_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void onFavoritesChanged() {
		super.onFavoritesChanged();
		if (listType == Destination.FAVORITE_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void onSettingsChanged() {
		super.onSettingsChanged();
		if (listType == Destination.PLAYBACK_IN_PROGRESS_EPISODES) {
			updatePodcastFilter();
		}
	}

	@Override
	protected void onEpisodesChanged() {
		super.onEpisodesChanged();
		// Episode changes rebuild the spinner for any list type, but only while isFilterEnabled
		// returns true.
		if (isFilterEnabled()) {
			updatePodcastFilter();
		}
	}
}
