/*
 * Navigation drawer fragment. It builds one row per menu item from the application's main and
 * filter lists, keeps each row's holder keyed by destination, and highlights the row of the host's
 * current screen. Clicks on rows open that row's screen, clicks on the refresh, add and settings
 * buttons trigger their actions, and every click then closes the drawers. Two seconds after
 * onActivityCreated, a message to SlidingMenuHandler triggers updateAllRows, which starts one
 * background MenuItemUpdater per row to fill its counter. onCreateView must supply rootView before
 * initViews runs, and initViews must set inflater before populateRows uses it.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.AbstractActivity;
import com.velbero.podcast.addict.v2.activity.AbstractPodcastResultActivity;
import com.velbero.podcast.addict.v2.activity.AbstractServerPodcastListActivity;
import com.velbero.podcast.addict.v2.activity.AbstractWorkerActivity;
import com.velbero.podcast.addict.v2.adapter.NavigationItem;
import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.MenuLabelHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Slidind menu fragment
 */
public class SlidingMenuFragment extends Fragment implements View.OnClickListener {

	/**
	 * Container for the main menu rows; populateRows adds one inflated row per item.
	 */
	private ViewGroup mainScreenListView = null;
	/**
	 * Container for the episode filter rows, filled the same way from the filter menu list.
	 */
	private ViewGroup episodeFiltersView = null;

	private ImageButton refreshButton = null;
	private ImageButton addButton = null;
	private ImageButton settingsButton = null;

	/**
	 * Set by onCreateView; initViews does nothing while it is null.
	 */
	private View rootView = null;
	/**
	 * Set in initViews; populateRows inflates rows with it, so it must not run first.
	 */
	private LayoutInflater inflater = null;

	/**
	 * Raw map from Destination to MenuRowHolder. Each put replaces any earlier holder for the same
	 * target, so if two items share a target only the later row gets counter updates and selection
	 * changes. The map is never cleared here.
	 */
	private final Map rowsByType = new HashMap();

	// Handling async events
	SlidingMenuHandler handler = new SlidingMenuHandler(this);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout's root gets no layout params from its XML layout
		// attributes; the container supplies them when it adds the view.
		rootView = inflater.inflate(R.layout.sliding_menu, null);
		return rootView;
	}
	
	/**
	 * Looks up both containers and the three buttons in rootView, and registers this fragment as
	 * the click listener of each button. Lookups assume every id exists in the sliding_menu
	 * layout; a missing one fails with a NullPointerException.
	 */
	private void initViews() {
		if (rootView != null) {
			inflater = LayoutInflater.from(getActivity());
			
			mainScreenListView = (ViewGroup) rootView.findViewById(R.id.mainScreenList);
			episodeFiltersView = (ViewGroup) rootView.findViewById(R.id.episodeFiltersList);

			// Both containers are emptied first so a repeated initViews and populateRows pass does
			// not add rows twice.
			mainScreenListView.removeAllViewsInLayout();
			episodeFiltersView.removeAllViewsInLayout();
			
			refreshButton = (ImageButton) rootView.findViewById(R.id.refreshButton);
			refreshButton.setOnClickListener(this);
			
			addButton = (ImageButton) rootView.findViewById(R.id.addButton);
			addButton.setOnClickListener(this);
			
			settingsButton = (ImageButton) rootView.findViewById(R.id.settingsButton);
			settingsButton.setOnClickListener(this);
			
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViews must come before populateRows, which needs the containers and the inflater it
		// sets.
		initViews();
		populateRows(mainScreenListView, PodcastAddictApplication.getInstance().getMainMenuItems());
		populateRows(episodeFiltersView, PodcastAddictApplication.getInstance().getFilterMenuItems());

		// Counters are not filled at creation; ASYNC_UPDATE reaches SlidingMenuHandler 2000 ms
		// later and starts updateAllRows, unless the fragment has been garbage-collected by then.
		handler.sendMessageDelayed(handler.obtainMessage(SlidingMenuHandler.ASYNC_UPDATE), 2000);
	}

	/**
	 * Adds a row for each item to listView and registers its holder in rowsByType. It skips
	 * everything when the container, the list, the host or the resources are null.
	 */
	private void populateRows(ViewGroup listView, List menuItems) {
		if (listView != null && menuItems != null) {
			// The host activity must be an AbstractActivity, or this cast throws.
			final AbstractActivity currentActivity = (AbstractActivity) getActivity();
			final Resources resources = PodcastAddictApplication.getInstance().getResources();
			if (currentActivity != null && resources != null) {
				// The raw list is cast per element, so any element that is not a NavigationItem
				// throws a ClassCastException mid-loop, leaving the earlier rows added.
				for (final NavigationItem item : (List<NavigationItem>) menuItems) {
					// attachToRoot is false so the row gets listView's layout params without being
					// added yet; addView attaches it after its holder is complete.
					final View row = inflater.inflate(R.layout.sliding_menu_row, listView, false);                        
					// Rows share this fragment's onClick with the buttons; onClick tells them
					// apart by the MenuRowHolder tag.
					row.setOnClickListener(this);

					final MenuRowHolder menuRowHolder = new MenuRowHolder();
					menuRowHolder.setItem(item);
					menuRowHolder.setIcon((ImageView) row.findViewById(R.id.icon));
					menuRowHolder.setTitle((TextView) row.findViewById(R.id.title));
					menuRowHolder.setCounter((TextView) row.findViewById(R.id.counter));
					
					// Save the view holder to make updating easy
					row.setTag(menuRowHolder);
					// setRowSelected colours this root view, so it must be set before the
					// selection call below.
					menuRowHolder.setRootView(row);
					
                    BitmapHelper.setImageResourceSafely(menuRowHolder.getIcon(), item.getPosition());
					menuRowHolder.getTitle().setText(item.getTitle());

					// Row selection
					// Will take care of lateral nav menu label counter color and background color
					setRowSelectedFor(resources, menuRowHolder, currentActivity.getCurrentCallback());

					// The holder is added to rowsByType only after the row is in the container.
					listView.addView(row);
					rowsByType.put(item.getTarget(), menuRowHolder);
				}
			}
		}
	}


	/**
	 * Handles clicks on menu items
	 */
	@Override
	public void onClick(View v) {
		// The host's pending selection is submitted (search results) or restored (server lists) on
		// every click. This includes buttons and the row for the current screen.
		if (v != null) {
	        // Without a host activity the click does nothing at all.
	        final AbstractActivity activity = (AbstractActivity) getActivity();
            if (activity != null) {
				if (activity instanceof AbstractPodcastResultActivity) {
    				((AbstractPodcastResultActivity) activity).submitSelection(true,null); 
    			} else if (activity instanceof AbstractServerPodcastListActivity) {
    				((AbstractServerPodcastListActivity) activity).setAllChecked(true); 
    			}
				// Only rows carry a MenuRowHolder tag; the three buttons fall through to the id
				// switch below.
				if (v.getTag() instanceof MenuRowHolder) {
					final Destination openActivityId = ((MenuRowHolder) v.getTag()).getItem().getTarget();
                    // Clicking the row of the screen already open starts nothing, though the
                    // drawer still closes.
                    if (activity.getCurrentCallback() != openActivityId) {
                		switch (openActivityId) {
    						case PODCASTS:
                                ActivityHelper.openPodcastList(activity, false);
    							break;
    						case PLAYER:
                                // playLastEpisode returns false when it cannot open the player;
                                // the user then gets a toast instead.
                                if (!ActivityHelper.playLastEpisode(activity,false)) {
                                    ActivityHelper.showToast(activity, activity.getString(R.string.playerOpeningFailureNoEpisode));
                                }
    							break;
    						case PLAYLIST:
                                // The playlist opens on the episode type stored as the last played
                                // one in AppPreferences.
                                ActivityHelper.openPlaylist(activity, AppPreferences.getLastPlayedEpisodeType());
                                break;
    						case DOWNLOAD_MANAGER:
                                ActivityHelper.openDownloadManager(activity, false);
    							break;
    						case TRASH:
                                ActivityHelper.openTrash(activity);
    							break;
    						case LASTEST_EPISODES:
    						case DOWNLOADED_EPISODES:
    						case FAVORITE_EPISODES:
    						case PLAYBACK_IN_PROGRESS_EPISODES:
    						case ALL_EPISODES:
    							// All five episode-list destinations share one screen, which is
    							// configured by the filter, query and limit that MenuLabelHelper
    							// gives for the chosen destination.
    							ActivityHelper.openFilteredEpisodes(activity, openActivityId, MenuLabelHelper.getMenuFilter(openActivityId),
    									MenuLabelHelper.getMenuQuery(openActivityId), MenuLabelHelper.getMenuLimit(openActivityId));
    							break;
    						case SEARCH_EPISODES:
    							// Episode search opens only when subscribed podcasts exist.
    							// Otherwise a non-cancelable warning is shown instead.
    							if (PodcastAddictApplication.getInstance().getPodcasts().isEmpty()) {
                                    final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                                            .setTitle(getActivity().getString(R.string.warning))
                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                            .setCancelable(false)
                                            .setMessage(R.string.episodeSearchEngineWarning)
                                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogDismissListener(this));
    								    final AlertDialog alert = dialog.create();
    								    alert.show();
    							} else {
                                    ActivityHelper.openEpisodeSearch(activity,-1L);
    							}
    							break;
    						case DONATE:
                                ActivityHelper.openDonateMarket(getActivity());
    							break;
    						// Any other destination opens nothing; the drawer still closes.
    						default:
    							break;
    					}
                    }

				} else { // Button case
					switch (v.getId()) {
					case R.id.refreshButton:
						// Refresh acts only in an AbstractWorkerActivity; in other hosts the
						// button just closes the drawer.
						if (getActivity() instanceof AbstractWorkerActivity) {
							AbstractWorkerActivity currentActivity = (AbstractWorkerActivity) activity;
	                        // An update starts only when the worker is idle; while it is busy a
	                        // dialog opens instead, provided the activity is not finishing.
	                        if (!currentActivity.isBusy()) {
	                            currentActivity.updateAllPodcasts();
							} else if (!currentActivity.isFinishing()) {
		                            currentActivity.openDialog(10);
		                    }
	                        // Called right after the refresh request so the button's icon reflects
	                        // the worker's busy state at once.
	                        updateRefreshAnimation(); 
						}
						break;
					case R.id.addButton:
						ActivityHelper.openNewPodcasts(activity);
						break;
					case R.id.settingsButton:
						ActivityHelper.openPreferences(activity);
						break;
					default:
						break;
					}
				} 
				
				// The host's getDrawerLayout() must not return null; each click that reaches here
				// closes the drawers.
				activity.getDrawerLayout().closeDrawers();
            }
		}
	}

    /**
     * Starts one thread per row at Thread.MIN_PRIORITY. Does nothing while the fragment is detached.
     */
    public void updateAllRows() {
        if (getActivity() != null) {
            // One thread per distinct destination key. Each thread gets the same activity and its
            // own holder, and the threads may finish in any order.
            for (final Destination targetType : (Set<Destination>) rowsByType.keySet()) {
                ThreadHelper.startThreadWithPriority(new MenuItemUpdater(getActivity(), (MenuRowHolder) rowsByType.get(targetType), targetType), Thread.MIN_PRIORITY);
            }
        }
    }

	/**
	 * Row selection and visual feedback
	 * 
     * @param resources
	 * @param menuRowHolder
	 * @param selected
	 */
	public static void setRowSelected(Resources resources, MenuRowHolder menuRowHolder, boolean selected) {
		// Does nothing when either argument is null. Otherwise the holder's root view, title and
		// counter must all be set, as populateRows ensures.
		if (resources != null && menuRowHolder != null) {
			if (selected) {
				// A selected row takes the selected_row background, and its counter copies the
				// title's current text colour.
				menuRowHolder.getRootView().setBackgroundColor(resources.getColor(R.color.selected_row));
	            menuRowHolder.getCounter().setTextColor(menuRowHolder.getTitle().getCurrentTextColor());
			} else {
				// An unselected row becomes transparent, and its counter gets the coloured_text
				// colour.
				menuRowHolder.getRootView().setBackgroundColor(resources.getColor(android.R.color.transparent));
	            menuRowHolder.getCounter().setTextColor(resources.getColor(R.color.coloured_text));
			}
		}
	}

	/**
	 * Update row highlighted for the currently open Activity 
	 * 
	 * @param openActivityId
	 */
	public void updateSelection(Destination openActivityId) {
		// Every row is visited, so at most the rows whose target equals openActivityId end up
		// highlighted and all others are cleared; a null id clears them all.
		final Resources resources = PodcastAddictApplication.getInstance().getResources();
		// Update the selection
		for (final Destination targetType : (Set<Destination>) rowsByType.keySet()) {
			final MenuRowHolder menuRowHolder = (MenuRowHolder) rowsByType.get(targetType);
			boolean selected = targetType == openActivityId;
			setRowSelected(resources, menuRowHolder, selected);
		}
		
	}
	
    /**
     * Highlights the holder's row when its target equals openActivity, and clears it otherwise.
     * Unlike setRowSelected, it dereferences menuHolder before any null check, so menuHolder must
     * not be null.
     */
    public static  void setRowSelectedFor(Resources resources, MenuRowHolder menuHolder, Destination openActivity){
        boolean selected = false;
		if (openActivity == menuHolder.getItem().getTarget())
		    selected = true;
		setRowSelected(resources, menuHolder, selected);
	}

	/**
	 * Shows the spinning update animation on the refresh button while an AbstractWorkerActivity
	 * host is busy, and the static refresh icon otherwise. It does nothing for other hosts.
	 */
	public void updateRefreshAnimation() {
        if (getActivity() instanceof AbstractWorkerActivity) {
            final AbstractWorkerActivity currentActivity = (AbstractWorkerActivity) getActivity();
            if (currentActivity.isBusy()) {
                ActivityHelper.startMenuAnimation(currentActivity, null, refreshButton, R.anim.update_anim);
            } else {
                ActivityHelper.setImageResourceStopAnimation(refreshButton, R.drawable.ic_menu_refresh);
            }
        }
    }
}
