/*
 * Shows the subscribed podcasts in a retained PodcastListFragment, optionally narrowed to one tag
 * picked in a category spinner, and shows a tutorial web view instead when there are no
 * subscriptions. onCreate sets the pre-processing flag, inflates the layout and calls
 * initPlayerController, which adds the fragment and binds the views that later methods use.
 * onResumeFragments then shows the start task or at most one dialog and refreshes the tutorial.
 * The spinner selection, read through getSelectedCategoryId, scopes the episode cursor, feed
 * updates, comment refresh and mark-read actions. The inherited busy flag drives the refresh icon
 * and the fragment's refreshing indicator.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;

import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.PlayerState;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.SpinnerEntry;
import com.velbero.podcast.addict.v2.UpdateStatus;
import com.velbero.podcast.addict.v2.adapter.SpinnerItemAdapter;
import com.velbero.podcast.addict.v2.activity.task.ApplicationStartTask;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastCommentsReadTask;
import com.velbero.podcast.addict.v2.activity.task.MarkPodcastEpisodesReadTask;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.fragments.HelpDialogFragment;
import com.velbero.podcast.addict.v2.fragments.PodcastListFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity displaying the podcast list
 **/
public class PodcastListActivity extends AbstractWorkerActivity implements ToggleListener, ActivityCallbacks {
	
	/**
	 * refreshTutorialWebview switches this container's visibility against the tutorial web view,
	 * and null-checks it first.
	 */
	private ViewGroup podcastListFragmentContainer = null;
	private ViewGroup categoryLayout = null;
	private Spinner categorySpinner = null;
	private WebView tutorialWebView = null;
	/**
	 * Set once the tutorial HTML is loaded, so later refreshes only change visibility and do not
	 * rebuild the page.
	 */
	private boolean tutorialLoaded = false;
	/**
	 * True on a new version or a new install. While true, getEpisodeCursor returns null. It is
	 * cleared by resumeFromPreProcessing, or in onResumeFragments when a retained state exists.
	 */
	private boolean preProcessingNeeded = false;
	/**
	 * Set when showing the changelog fails in resumeFromPreProcessing. The next onResumeFragments
	 * opens dialog 1 instead and clears it.
	 */
	private boolean pendingPreProcessingResume = false;
	/**
	 * Created by the first refreshCategorySpinner call and then cleared and refilled on later
	 * calls. onDestroy drops it, so the next spinner refresh builds a new one.
	 */
	private SpinnerItemAdapter categoryAdapter = null;
	/**
	 * Package-visible flag. When it is set, the next onResumeFragments rebuilds the fragment
	 * through reloadPodcastFragment, which clears it again.
	 */
	boolean pendingReload = false;
	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the menu is created. It is handed to
	 * ActivityHelper to animate or reset the refresh icon.
	 */
	MenuItem updateFeedsMenuItem = null;
	
	// Intent Management
	private final BroadcastReceiver intentReceiver =  new PodcastListBroadcastReceiver(this);
	private List<IntentFilter> intentFilters = null;
	
	public PodcastListActivity() {
		super();	
		fragmentKey = PodcastAddictApplication.getInstance().getString(R.string.help_main);
	}

	@Override
	protected List<IntentFilter> getIntentFilters(){			
		// Built on the first call only. Every later call returns the same list instance.
		if (intentFilters == null){
			intentFilters = new ArrayList<IntentFilter>();
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.START_DOWNLOAD_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_MARK_READ_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_FAVORITE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.SUBSCRIPTION_UPDATE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_DELETION_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.EPISODE_RESTORATION_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_AUTODOWNLOAD_SETTINGS_CHANGE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_LIST_SORTING_INTENT"));	
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.TAG_UPDATE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.ARTWORK_UPDATE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.UPDATE_FAILURE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.SETTINGS_UPDATE_INTENT"));
			intentFilters.add(new IntentFilter("com.bambuna.podcastaddict.service.PodcastAddictService.PODCAST_DISPLAY_MODE_UPDATE_INTENT"));
		}
		
		return intentFilters;
	}
	
	protected void reloadPodcastFragment() {
		// The data holder is notified before the fragment is replaced. onToggled(true) uses
		// replace, so the new fragment swaps out the existing one.
		app.getDataHolder().notifyHandler(true, false);
		onToggled(true);
		pendingReload = false;
	}
	
	@Override
	protected BroadcastReceiver getReceiver() {
		return intentReceiver;
	}

	@Override
	public Destination getCurrentCallback() {
		return Destination.PODCASTS;
	}
	
	@Override
	protected void onLeftDrawerClosed() {
		super.onLeftDrawerClosed();
		// If an update is still running when the drawer closes, a refresh runnable is posted 250
		// ms later.
		if (busy) {
			new Handler().postDelayed(new PodcastListRefreshRunnable(this), 250L);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onLeftDrawerOpened() {
		super.onLeftDrawerOpened();
		// Opening the drawer resets the update item to the static refresh icon, which stops any
		// running animation.
		ActivityHelper.setMenuIconClearingView(updateFeedsMenuItem, R.drawable.ic_menu_refresh);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		long start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);   
        a.a.a.a.b.a(this, new com.a.a.h());
        
        // Set before initPlayerController loads the fragment, so any cursor request from it already sees
        // the flag and gets null from getEpisodeCursor.
        preProcessingNeeded = isPreProcessingNeeded();
        // The layout must be set before initPlayerController, because that method looks up views
        // and adds the fragment into R.id.podcastListFragment.
        setContentView(R.layout.podcast_list);
        initPlayerController();
        // Must run after initPlayerController, which assigns categoryLayout and categorySpinner.
        updateCategoryVisibility();
        
        setActivityTitle(getString(R.string.podcasts));         
        
        ActivityHelper.ensureStorageFolder(this);        
        
        restoreRetainedState();
        Log.d("Performance", "PodcastListActivity.onCreate(5): " + (System.currentTimeMillis() - start) + "ms"); 
    }

	/**
	 * With tag filtering on, the spinner is filled here only the first time, while no adapter
	 * exists. Later calls just show or hide the layout.
	 */
	protected void updateCategoryVisibility() {
		if (AppPreferences.isFilterPodcastsByTag()) {
			categoryLayout.setVisibility(View.VISIBLE);
			if (categoryAdapter == null) {
				refreshCategorySpinner();
			}
		} else {
			categoryLayout.setVisibility(View.GONE);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void refreshCategorySpinner() {
		// The list is the sorted tag counts, with an "All" entry (id -2, all subscribed podcasts)
		// inserted first and a "No Tag" entry (id -1) appended only when its count is above zero.
		// Example: tags A(3) and B(2) with one untagged podcast give [All, A(3), B(2), No Tag(1)].
		int selectedTagPosition = 0;
		System.currentTimeMillis();
		if (AppPreferences.isFilterPodcastsByTag()) {	
			List<SpinnerEntry> tags = dataManager.getTagCountsForSubscribed();
			Collections.sort(tags);
			int allCount = dataManager.countSubscribedPodcasts(false);
			int tagCount = dataManager.countSubscribedPodcasts(true);
			
			// "All" entry
			tags.add(0, new SpinnerEntry(-2L, getString(R.string.category_all), allCount));
			
			// "No Tag" entry
			if (tagCount > 0) {
				tags.add(new SpinnerEntry(-1L, getString(R.string.unCategorizedTag),  tagCount));
			}
			
			// The existing adapter is refilled in place. addAll is used only from Honeycomb
			// onward; older platforms add entries one by one.
			if (categoryAdapter != null) {
				categoryAdapter.clear();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					categoryAdapter.addAll(tags);
				else {
					for (SpinnerEntry tag: tags) {
	    				categoryAdapter.add(tag);
	    			}
				}
			} else {
				categoryAdapter = new SpinnerItemAdapter(this, android.R.layout.simple_spinner_item, tags);
				categorySpinner.setAdapter(categoryAdapter);
			}
			
			long selectedTagId = AppPreferences.getPodcastTagFilter();
			// Only stored ids of -1 or more are searched. Position 0 is the default, so -2, or an
			// id no longer in the list, selects "All". Example: stored id 7 found at index 2 gives
			// position 2.
			if (selectedTagId >= -1L) {
				int position = 0;
				for (SpinnerEntry tag: tags) {
					if (tag.getId() == selectedTagId) {
						selectedTagPosition = position;
						break;
					}
					position++;
				}				
			}
			
			// The selection is changed only when it differs from the computed position, so an
			// unchanged list leaves the spinner as it is.
			if (categorySpinner.getSelectedItemPosition() != selectedTagPosition) {
				categorySpinner.setSelection(selectedTagPosition);
			}
		}	
	}
	
	@Override
	public void handleHomeItem(MenuItem item) {
		// Depending on the preference, the home button either opens the sliding menu through super
		// or opens the playlist for the last played episode type.
		if (AppPreferences.isActionBarHomeButtonOpensSlidingMenu()) {
			super.handleHomeItem(item);
		} else {
			ActivityHelper.openPlaylist(this, AppPreferences.getLastPlayedEpisodeType());
		}
	}

	public void showResumeDialog(boolean addSeparator) {
		 // The start task is shown as a fragment. addSeparator is passed through unchanged.
		 ActivityHelper.replaceFragment(this, new ApplicationStartTask(addSeparator), null);
	}
	
	private boolean isPreProcessingNeeded() {
		return AppPreferences.isNewVersion() || AppPreferences.isNewInstall();
	}
	
	@Override
    public void onUpdate() {
		super.onUpdate();
		refreshTutorialWebview(true);
	}
	
	public void refreshPodcastList() {
		super.onUpdate();
	}
	
	@Override
	public void onToggled(boolean allowAnimation) {	
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		PodcastListFragment fragment = new PodcastListFragment();
		fragment.setRetainInstance(true);		
		setPlayerController(fragment);
		if (allowAnimation) {
			transaction.replace(R.id.podcastListFragment, fragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		} else {
			transaction.add(R.id.podcastListFragment, fragment);	
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		}
		transaction.disallowAddToBackStack();
		// Nothing goes on the back stack, so Back does not undo the swap. Allowing state loss lets
		// the commit run even after the instance state has been saved.
		transaction.commitAllowingStateLoss();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void initPlayerController() {		
		super.initPlayerController();
		// The fragment is added before the views are looked up. categoryLayout and categorySpinner
		// are assigned only here, and later methods depend on them.
		onToggled(false);
		
		podcastListFragmentContainer = (ViewGroup) findViewById(R.id.podcastListFragment);
		categoryLayout = (ViewGroup) findViewById(R.id.categoryLayout);
		// Only visibility is set here. Filling the spinner is left to updateCategoryVisibility,
		// which onCreate calls next.
		categoryLayout.setVisibility(AppPreferences.isFilterPodcastsByTag() ? View.VISIBLE: View.GONE);
		categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
		categorySpinner.setOnItemSelectedListener(new PodcastListSpinnerListener(this));
		tutorialWebView = (WebView) findViewById(R.id.setupWebView);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		super.onPrepareOptionsMenu(menu);
		
		// Each time the menu is prepared, the display-mode entry and the category-filter check
		// mark are synced with the preferences.
		ActivityHelper.updateDisplayModeMenu(this, menu, AppPreferences.getPodcastDisplayMode());
		MenuItem item = menu.findItem(R.id.categoryFiltering);
		if (item != null) {		
			item.setChecked(AppPreferences.isFilterPodcastsByTag());
		}
		
    	return true;
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.podcast_option_menu, menu);		
		
		// The show/hide item's icon reflects the current hide-empty-podcasts preference.
		ActivityHelper.setReadStateIcon(menu.findItem(R.id.showHide), AppPreferences.isHideEmptyPodcasts());
	
		// Update feeds
		updateFeedsMenuItem = menu.findItem(R.id.updateFeeds);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {	
    	// Every branch, including the default that delegates to super, ends by returning true.
    	switch (item.getItemId()) {	    	
    	    case R.id.iconHelp: {
    			ActivityHelper.showDialogFragment(this, HelpDialogFragment.newInstance(getString(R.string.help_icon)));
    			break;
    		}
    		case R.id.markAllRead: {
    			markAllEpisodesRead();
    			break;
    		}
    		case R.id.updateComments: {		
    			// With no category selected, all episodes are refreshed. Otherwise the episodes of
    			// every podcast carrying the tag are collected into one list.
    			Long categoryId = getSelectedCategoryId();
    			if (categoryId == null) { 
    				refreshAllEpisodes();
    			} else {
    				List<Long> podcastIds = dataManager.getPodcastIdsByTag(categoryId);
    				List episodes = new ArrayList<>();
    				for (Long id: podcastIds) {
    					episodes.addAll(dataManager.getEpisodesOfPodcast(id.longValue()));    				
    				}
    				refreshEpisodeComments(episodes);
    			}
    			break;
    		}
    		case R.id.markCommentsRead: {	  	
    			Long categoryId = getSelectedCategoryId();	    			
    			// A null categoryId counts new comments across all podcasts. The confirm dialog
    			// allows canceling only when more than one comment is unread.
    			long nbUnreadComments = dataManager.countNewCommentsOfPodcastOrAll(categoryId);
    			if (nbUnreadComments > 0) {
    				showConfirmDialog(new MarkPodcastCommentsReadTask(categoryId), 
    						null, getString(R.string.markAllRead) + "...", 
    						getString(R.string.confirmCommentsRead),
    						nbUnreadComments > 1 ? true : false);

    			} else {
    				ActivityHelper.showToast(this, getString(R.string.noCommentMarkedRead));
    			}
    			break;
    		}
    		case R.id.showHide: {
    			// Hiding empty podcasts changes both the list and the spinner counts, so both are
    			// refreshed.
    			AppPreferences.toggleHideEmptyPodcasts(this, item);
    			refreshPodcastList();
    			refreshCategorySpinner();
    			break;
    		}
    		case R.id.registration: {
    			ActivityHelper.openRegisteredPodcasts(this);
    			break;
    		}
    		case R.id.settings: {
    			ActivityHelper.openPreferences(this);
    			break;
    		}
    		case R.id.updateFeeds: {	
    			// While a search is running, dialog 10 is opened instead of starting an update,
    			// but only if the activity is not finishing.
    			if (isSearching()) {
    				if (!isFinishing()) {
    					openDialog(10);
    				}
    			} else {
    				updateFeeds();
    			}
    			break;
    		}

    		case R.id.displayMode: {
    			ActivityHelper.switchDisplayMode(this, this, item, AppPreferences.refreshPodcastDisplayMode());
    			break;
    		}
    		case R.id.categoryFiltering: {
    			// The previous tag is read before the filter is reset to -2 ("All"). Turning
    			// filtering on rebuilds the spinner. Turning it off reloads the list only if a tag
    			// other than "All" was active, since otherwise the list content is unchanged.
    			long currentTagId = AppPreferences.getPodcastTagFilter();
    			boolean displayCategories = !AppPreferences.isFilterPodcastsByTag();
    			AppPreferences.setFilterPodcastsByTag(displayCategories);   
    			AppPreferences.setPodcastTagFilter(Long.valueOf(-2L));
    			if (displayCategories) {  
        			refreshCategorySpinner();
        		} else {
        			// When removing the category filter, we need to refresh if we were in a different category than all...
        			if (currentTagId != -2L) { 
        				onUpdate();
        			}
        		}
    			updateCategoryVisibility();
    			break;
    		}
    		case R.id.sort: {	
    			if (!isFinishing()) {
    				// Dialog 20 is not handled in this class, so it falls through to
    				// super.openDialog.
    				openDialog(20);
    			}
    			break;
    		}
    		default: {
    			super.onOptionsItemSelected(item);
    			break;
    		}
    	}		    	
    	return true;		
	}	
	
	/**
	 * onRefresh calls this directly, so the search check is repeated here. With a
	 * category selected, its podcasts are marked TO_BE_UPDATED before the refresh starts.
	 */
	private void updateFeeds() {
		if (!isSearching()) {			
			Long categoryId = getSelectedCategoryId();
			if (categoryId == null) { 
				updateAllPodcasts();
			} else {
				// The podcasts under the selected tag are flagged TO_BE_UPDATED, and
				// updateEpisodes then processes them.
				dataManager.updateFilteredPodcastsStatus(UpdateStatus.TO_BE_UPDATED, categoryId);
				updateEpisodes();
			}
		}
	}
	
	public void resumeFromPreProcessing() {
		long start = System.currentTimeMillis();
		// Cleared before onUpdate so getEpisodeCursor returns a real cursor again.
		preProcessingNeeded = false;
		onUpdate();
		// display changelog dialog
		if (AppPreferences.isNewVersion()) {
			try {
				List changelog = app.getChangelog();
				if (changelog != null && !changelog.isEmpty()) {
					ChangelogDialogFragment dialogFragment = new ChangelogDialogFragment();
					dialogFragment.show(getSupportFragmentManager(), ChangelogDialogFragment.class.getSimpleName());
				}
			} catch (Exception e1) {
				pendingPreProcessingResume = true;
			}
		}
		Log.d("Performance", "PodcastListActivity.resumeFromPreProcessing(): " + (System.currentTimeMillis() - start) + "ms");				 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		long start = System.currentTimeMillis();				

		// The application is told that this activity is now current.
		app.setCurrentActivity((Activity) this);
		
		Log.d("Performance", "PodcastListActivity.onStart(): " + (System.currentTimeMillis() - start) + "ms");		
	}
	
	@Override
	protected void onResumeFragments() {
		long start = System.currentTimeMillis();
		super.onResumeFragments();
		// A pending reload is handled first, so any dialog opened below sits over the rebuilt
		// fragment.
		if (pendingReload) {
			reloadPodcastFragment();
		}
		// The start task is shown only when no retained state exists. With a retained state, the
		// flag is simply cleared, so the start task is skipped and the episode cursor is no longer
		// held back.
		if (retainedState == null && preProcessingNeeded) {
			showResumeDialog(true);
		} else {
			preProcessingNeeded = false;
		}
		
		// At most one dialog is opened per resume, in this priority: pending changelog, then
		// rating (only when no pre-processing is pending), then ad removal.
		if  (pendingPreProcessingResume) {
			openDialog(1);
			pendingPreProcessingResume = false;
		} else if (AppPreferences.isDisplayRatingDialog() && !preProcessingNeeded) {
			openDialog(2);
		} else if (AppPreferences.isDisplayAdRemovalDialog()) {
			openDialog(12);
		}
		refreshTutorialWebview(true);
		Log.d("Performance", "PodcastListActivity.onResumeFragments(): " + (System.currentTimeMillis() - start) + "ms"); 		
	}	
	
	private void refreshTutorialWebview(boolean animation) {
		long start = System.currentTimeMillis();
		// Display tutorial webview or podcast list depending upon the content
		if (dataManager.hasSubscribedPodcasts()) {
			tutorialWebView.setVisibility(View.GONE);
			categoryLayout.setVisibility(AppPreferences.isFilterPodcastsByTag() ? View.VISIBLE: View.GONE);
			// The animation flag only gates changes to the container's visibility. Both callers
			// pass true.
			if (animation) {
				if (podcastListFragmentContainer != null) {
					podcastListFragmentContainer.setVisibility(View.VISIBLE);					
				}
			}
		} else {	
			categoryLayout.setVisibility(View.GONE);
			if (!tutorialLoaded) {					
				StringBuilder body = new StringBuilder();
				// From API level 15 onward, a fixed notice replaces the setup tutorial.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					body.append("<br><br><br><br><div class=\"outerWrapper\" align=\"center\"><h1><b>This version of Podcast Addict is dedicated to Android 2.3</b></h1><br>")
						.append("<br>Please install the standard ")
						.append("<a href=\"https://play.google.com/store/apps/details?id=com.bambuna.podcastaddict\">")
						.append("Podcast Addict app")
						.append("</a>")
						.append(" instead...</div>");						
				} else {
					// The tutorial is built from localized strings. An inline icon image is
					// inserted into the placeholder of setupPressToAddAPodcast.
					body.append("<div class=\"outerWrapper\"><div class=\"wrapper\"><table class=\"box\"><tr><td align=\"center\"><h1>")
		    			.append(String.format(getString(R.string.setupPressToAddAPodcast), "<img src=\"ic_menu_add.png\" height=\"32\" width=\"32\" id=\"icon\">"))
		    			.append("</h1></td></tr> <tr><td align=\"center\"><h2>")
		    			.append(getString(R.string.setupSettingsMessage)) 
		    			.append("</h2></td></tr>")
		    			.append("</b></b><td></td>")
		    			.append("<tr><td align=\"center\"> <img src=\"ic_dialog_info.png\" height=\"22\" width=\"22\" id=\"icon\"><h2>")
		    			.append(getString(R.string.setupSlidingMenuMessage))
		    			.append("</h2></td></tr>")
		    			.append("<tr><td align=\"center\"><h2><b><p><a href=\"https://help.example/knowledgebase/articles/292733-getting-started-\">")
		    			.append(getString(R.string.gettingStartedGuide)) 
		    			.append("</a> / <a href=\"https://help.example/knowledgebase/topics/36877-faq\">")
		    			.append(getString(R.string.faqs)) 
		    			.append("</a></p></b></h2></td></tr>")
		    			.append("</table></div></div>");	
				}
		    	// The body is wrapped in a page that links the tutorial stylesheet. The assets
		    	// folder is used as the base URL so the relative image sources resolve.
		    	String html =  String.format("<!DOCTYPE html><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
									        "<META http-equiv=\"Content-Style-Type\" content=\"text/css\">" + 
									        "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/tutorial.css\" media=\"screen\" /></head><body>%s</body></html>", body.toString());
			
				tutorialWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
				
				ActivityHelper.configureWebViewBackground(tutorialWebView, true);
		    	tutorialLoaded = true;
			}
			tutorialWebView.setVisibility(View.VISIBLE);
			if (animation) {
				if (podcastListFragmentContainer != null) {
					podcastListFragmentContainer.setVisibility(View.GONE);					
				}
			}			
		}
		Log.d("Performance", "PodcastListActivity.refreshTutorialWebview(): " + (System.currentTimeMillis() - start) + "ms");	
	}
	
	@Override
	public void openDialog(int dialogId) {		
		// Ids 1 (changelog, only when non-empty), 2 (rating) and 12 (ad settings) are handled
		// here. Any other id, such as 10 or 20, goes to super.
		switch (dialogId) {
			case 1: {
				List changelog = app.getChangelog();
				if (changelog != null && !changelog.isEmpty()) {
					ChangelogDialogFragment dialogFragment = new ChangelogDialogFragment();
					ActivityHelper.showDialogFragment(this, dialogFragment);			    
				}
				break;
			}
			case 2: {
				AppRatingDialogFragment dialogFragment = new AppRatingDialogFragment();	
				ActivityHelper.showDialogFragment(this, dialogFragment); 			
				break;
			}
			case 12:
				ActivityHelper.showDialogFragment(this, new AdSettingsDialogFragment()); 
				break;	
			default:
				super.openDialog(dialogId);			
		}
	}
	
	private SpinnerEntry getSelectedCategory() {
		// Returns null when filtering is off, when nothing is selected, or when "All" is selected.
		// "No Tag" (-1) comes back as a real entry.
		SpinnerEntry category = null;
		
		if (AppPreferences.isFilterPodcastsByTag()) {				
			category = (SpinnerEntry) categorySpinner.getSelectedItem();
			// The "All" entry (-2) means no category filtering
			if (category != null && category.getId() == -2L) {			
				category = null; 
			}
		}
		return category;
	}	
	
	public Long getSelectedCategoryId() {
		SpinnerEntry category = getSelectedCategory();
		// A null result means no filter, while -1 means the untagged podcasts. markAllEpisodesRead
		// treats these two cases separately.
		return category == null ? null : Long.valueOf(category.getId()); 
	}
	
	@Override
	public Cursor getEpisodeCursor() {	
		System.currentTimeMillis();
		
		Long categoryId = getSelectedCategoryId(); 
		
		// While pre-processing is pending, null is returned. Thread priority is set from the
		// podcast count of the category only when there is a real cursor and a controller.
		Cursor cursor = preProcessingNeeded ? null : dataManager.queryPodcastEpisodeStats(categoryId);
		if (cursor != null) {
	    	if (controller != null) {
				controller.setCurrentThreadPriority(dataManager.countPodcasts(categoryId));
			}   
		}

		return cursor;
	}

	@Override
	public void cleanupHelper() {
		super.cleanupHelper();
		// cleanupHelper runs first, then refreshData syncs the refresh icon with the busy flag.
		refreshData(); // Remove the Refresh Animation in the ActionBar if needed
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void refreshData() {
		// While busy, the update item shows an animated action view; otherwise it gets the static
		// icon. A PodcastListFragment controller also mirrors the flag in its refreshing
		// indicator.
		if (busy) {
			ActivityHelper.startMenuAnimation(this, updateFeedsMenuItem, getActionButton(R.layout.refresh_action_view), R.anim.update_anim);
		} else {
			ActivityHelper.setMenuIconClearingView(updateFeedsMenuItem, R.drawable.ic_menu_refresh);
		}
		
		if (controller instanceof PodcastListFragment) {
			((PodcastListFragment)controller).setRefreshing(busy);
		}
	}
	
	@Override
	protected void onFlagsChanged(boolean archiveButtonEnabled, boolean playerIsShown) {
		refreshPodcastList();
	}
	
	@Override
	protected void onEpisodeChanged(long episodeId, PlayerState playerState) {
		super.onEpisodeChanged(episodeId, playerState);
		// The list is refreshed only for active player states.
		if (PlayerHelper.isActiveState(playerState)) {
			refreshPodcastList();
		}
	}	
	
	@Override
	protected void onEpisodeEvent(long episodeId, PlayerState playerState) {
		super.onEpisodeEvent(episodeId, playerState);
		// onUpdate also re-checks tutorial versus list visibility, unlike refreshPodcastList.
		onUpdate();
	}
	
	@Override
	public void initPlayerBar() {
		// No player bar is built here. The only action is to reopen dialog 10 while a search is
		// running.
		if (isSearching() && !isFinishing()) {
    		openDialog(10);
    	}
	}

	@Override
	public boolean isPlayerShown() {
		return true;
	}
	
	public void markAllEpisodesRead() {
		// Unseen episodes are counted across all subscriptions. The filter then scopes the task:
		// null selects all subscribed episodes, -1 the untagged podcasts, and any other id is
		// formatted into the tag filter. Example: id 5 gives SUBSCRIBED_TAG_FILTER formatted with
		// 5.
		long nbUnreadEpisodes = dataManager.countUnseenSubscribedEpisodes();		
		boolean allowCanceling = nbUnreadEpisodes > 1;
		if (nbUnreadEpisodes > 0) {
			Long categoryId = getSelectedCategoryId();
			String filter;
			if (categoryId == null) {
				filter = PodcastDatabase.SUBSCRIBED_EPISODE_FILTER;
			} else if (categoryId.longValue() == -1L) {
				filter = PodcastDatabase.SUBSCRIBED_NO_TAG_FILTER;
			} else {
				filter = String.format(PodcastDatabase.SUBSCRIBED_TAG_FILTER, categoryId);
			}  		
    		showConfirmDialog(new MarkPodcastEpisodesReadTask(filter, true), null, getString(R.string.markAllRead) + "...", getString(R.string.confirmEpisodesRead), allowCanceling);			
		} else {
			ActivityHelper.showToast(this, getString(R.string.noEpisodeMarkedRead));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onRestoreInstanceState(Bundle outState) {
		
	}

	@Override
	protected boolean isDrawerEnabled() {
		// The help shows only on first launch while the first-run preference is set. Dismissing
		// the help clears that preference.
		return AppPreferences.isNewInstall() && AppPreferences.isFirstRun();
	}

	@Override
	public void onPostInit() {
		// Clearing first-run here makes isDrawerEnabled return false from then on.
		AppPreferences.setFirstRun(false);
	}

	@Override
	public void onRefresh() {
		updateFeeds();
	}

	@Override
	public void refreshList() {
		// cleanupHelper also calls refreshData, so the list refresh resets the refresh icon as
		// well.
		cleanupHelper();
	}
	
	@Override
	public void onDestroy() {
		// The adapter is cleared and dropped before the superclass teardown. The next
		// updateCategoryVisibility call builds a new one.
		if (categoryAdapter != null) {
			categoryAdapter.clear();
			categoryAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void updateUi() {
		onUpdate();
	}
}
