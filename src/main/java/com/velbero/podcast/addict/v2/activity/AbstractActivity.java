/*
 * Base activity that wires up shared screen infrastructure: the theme, the left navigation drawer,
 * the action bar, ad lifecycle calls, the help dialog, analytics start/stop and a DialogAsyncTask
 * carried across configuration changes. onCreate picks or creates the drawer fragment; the
 * subclass's setContentView(int) call then runs initDrawer, which installs that fragment, and sets
 * up the action bar. The retained task is detached in onRetainCustomNonConfigurationInstance and
 * handed back through restoreRetainedState, which subclasses call to reattach it. Subclasses
 * customise behaviour through the empty hooks and must implement onEpisodesLoaded.
 */
package com.velbero.podcast.addict.v2.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.velbero.podcast.addict.v2.Destination;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.activity.ads.AdHandler;
import com.velbero.podcast.addict.v2.activity.task.DialogAsyncTask;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.fragments.HelpDialogFragment;
import com.velbero.podcast.addict.v2.fragments.SlidingMenuFragment;
import com.velbero.podcast.addict.v2.helpers.ActivityHelper;
import com.velbero.podcast.addict.v2.helpers.AppPreferences;
import com.velbero.podcast.addict.v2.util.AdHelper;

import java.util.List;

/**
 * Common activity class
 */
public abstract class AbstractActivity extends ActionBarActivity implements UpdateListener {

	/**
	 * Stays null when the content layout has no R.id.drawer_layout; drawerToggle is then never
	 * created, so every drawer call below checks for null first.
	 */
	private DrawerLayout drawerLayout;
    protected ActionBar actionBar;
    private ActionBarDrawerToggle drawerToggle;
	/**
	 * Starts true and is false only between onResume and onPause; isPaused exposes it.
	 */
	protected boolean paused = true;
	/**
	 * Created only by initPlayerController; while null, the ad pause, resume and destroy calls in
	 * the lifecycle methods are skipped.
	 */
	protected AdHandler playerController = null;
    protected DialogAsyncTask retainedState = null;
    /**
     * Key passed to HelpDialogFragment; while it is null, showFragment never shows anything, even
     * when forced.
     */
    protected String fragmentKey = null;
	protected SlidingMenuFragment leftDrawerFragment = null;
	protected final PodcastAddictApplication app;
	protected final PodcastDatabase dataManager;

	/**
	 * The application singleton and its database are read once here, so they must exist before any
	 * activity is instantiated.
	 */
	public AbstractActivity() {
		app = PodcastAddictApplication.getInstance();
		dataManager = app.getDatabase();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the views created from then on use it.
		setTheme(AppPreferences.getThemeResId());
    	super.onCreate(savedInstanceState);
        AdHelper.showInterstitialAd(this);
        // After recreation the fragment manager has already restored the drawer fragment, so it is
        // reused instead of creating and adding a second instance.
        if (savedInstanceState != null) {
        	leftDrawerFragment = (SlidingMenuFragment) getSupportFragmentManager().findFragmentById(R.id.left_drawer);
        }
        if (leftDrawerFragment == null) {
            leftDrawerFragment = new SlidingMenuFragment();
        }
        if (savedInstanceState == null) {
        	// Show the help screen on first creation
        	showFragment(false);
        }
	}
	
	/**
	 * Hook to trigger specific reload actions on some activities
	 */
	protected void onLoadRequested(boolean refreshAll) {
	}

	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }
	
	public DrawerLayout getDrawerLayout() {
		return drawerLayout;
	}
	
	public void createLeftDrawerFragment() {
		 leftDrawerFragment = new SlidingMenuFragment();
	}
	
	/**
	 * Every subclass that calls this overload gets the drawer and action bar set up; the up and
	 * home options are enabled so the home item reaches onOptionsItemSelected as
	 * android.R.id.home.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initDrawer();
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	        getSupportActionBar().setHomeButtonEnabled(true);
		}
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
	
	/**
	 * Depends on leftDrawerFragment having been chosen in onCreate; if it is still null the drawer
	 * still works but no fragment is placed in R.id.left_drawer.
	 */
	protected void initDrawer() {
		long start = System.currentTimeMillis();
		// Initialization of the left drawer menu
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawerLayout != null) {
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
			
			// Sliding menu
			drawerToggle = new ActionBarDrawerToggleAdapter(this, this, drawerLayout,
			        R.drawable.ic_navigation_drawer,  // nav drawer image to replace 'Up' caret
			        R.string.drawer_open, R.string.drawer_close);
			
	    	if (leftDrawerFragment != null) {
	    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    		ft.replace(R.id.left_drawer, leftDrawerFragment);
	    		// The state-loss variant lets the transaction go through even when state has
	    		// already been saved.
	    		ft.commitAllowingStateLoss();
	    	}

			// Set the drawer toggle as the DrawerListener
			drawerLayout.addDrawerListener(drawerToggle);
		}
		Log.d("Performance", "AbstractActivity - initializeDrawerMenu(): " + (System.currentTimeMillis() - start) + "ms");
	}
	
	protected void onLeftDrawerClosed() {
		Log.d("AbstractActivity", "onDrawerClosed()");
	}

	/**
	 * Rows are refreshed each time the drawer opens so they reflect changes made while it was
	 * closed.
	 */
	protected void onLeftDrawerOpened() {
		Log.d("AbstractActivity", "onDrawerOpened()");
		if (leftDrawerFragment != null) {
			leftDrawerFragment.updateAllRows();
		}
	}

	/**
	 * Forced calls come from the help menu item; unforced calls show help only when
	 * isDrawerEnabled is overridden to return true, which the default here never does.
	 */
	protected void showFragment(boolean force) {
    	if ((isDrawerEnabled() || force) && fragmentKey != null) {
			ActivityHelper.showDialogFragment(this, HelpDialogFragment.newInstance(fragmentKey));
    	}
    }
	
	protected boolean isDrawerEnabled() {
		return false;
	}
	
	/**
	 * Hook for subclasses; does nothing by default
	 */
	public void onPostInit() {
		
	}
	
	/**
     * Restore the necessary data after an orientation change
     */
    protected void restoreRetainedState() {
        // The task is reattached only while unfinished; a finished task stays in the field but
        // gets no new activity reference.
        retainedState = (DialogAsyncTask) getLastCustomNonConfigurationInstance();
        if  ((retainedState != null) && (! retainedState.isFinished())) {
        	retainedState.attach(this);
        }
    }

    /**
     * Retain the useful activity info during an orientation change
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	DialogAsyncTask result;
        // A finished or absent task is cleared and null is returned, so only a running task
        // survives the change, detached from this instance so it does not point at the activity
        // being torn down.
        if ((retainedState == null) || (retainedState.isFinished())) {
        	retainedState = null;
        	result = retainedState;
        } else {
        	retainedState.detach();
        	result = retainedState;
        }
        return result;
    }
    
    @Override
	public void onDestroy() {
    	  // The task and ads are released before the superclass teardown runs.
    	  if (retainedState != null) {
    		  retainedState.detach();
    	  }
    	  if (playerController != null) {
    		  playerController.destroyAds();
    	  }
          // An exception from the superclass teardown is caught here and does not propagate out of
          // onDestroy.
          try {
        	  super.onDestroy();
          } catch (Exception e) {
        	  com.a.a.h.a(e);
          }
	}
    
    @Override
	protected void onResume() {
    	super.onResume();
    	paused = false;
    	// Refresh the action bar title
    	if (actionBar != null) {
    		actionBar.setTitle(getTitle());
    	}
    	if (playerController != null) {
    		playerController.resumeAds();
    	}
	}
    
    @Override
	protected void onPause() {
    	// The flag is set before super.onPause, whereas onResume clears it only after
    	// super.onResume.
    	paused = true;
    	if (playerController != null) {
    		playerController.pauseAds();
    	}
		super.onPause();
	}
    
    protected void initPlayerController() {
    	playerController = new AdHandler();
    	playerController.initAds(this);
    }
    
    protected void hideActionBar() {
		actionBar.hide();
	}
	
	protected void showActionBar() {
		actionBar.show();
	}
	
	/**
	 * The superclass receives the title as given, even null; only the action bar call gets an
	 * empty string in place of null.
	 */
	protected void setActivityTitle(String title) {
		super.setTitle(title);
		if (actionBar != null) {
			if (title == null) {
				title = "";
			}
			actionBar.setTitle(title);
		}
	}
	
	protected void setActivitySubtitle(String subtitle) {
		if (actionBar != null) {
			if (subtitle == null) {
				subtitle = "";
			}
			actionBar.setSubtitle(subtitle);
		}
	}
	
	/**
	 * Does nothing if the task is null or the activity is finishing; with showAlert the task only
	 * proceeds through the Yes listener, otherwise it is handed straight to
	 * ActivityHelper.replaceFragment.
	 */
	public void showConfirmDialog(DialogAsyncTask dialogAsyncTask, List podcastIds, String title, String message, boolean showAlert) {
		if ((dialogAsyncTask != null) && (!isFinishing())) {
			if (showAlert) {
				new AlertDialog.Builder(this)
				.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage(message)
				.setPositiveButton(getString(R.string.yes), new DialogConfirmListener(this, dialogAsyncTask, podcastIds))
				.setNegativeButton(getString(R.string.no), new AbstractActivityClickListener(this))
				.create().show();
			} else {
				ActivityHelper.replaceFragment(this, dialogAsyncTask, podcastIds);
			}
		}
	}
	
	public DialogAsyncTask getRetainedState() {
		return retainedState;
	}
	
	public void setRetainedState(DialogAsyncTask retainedState) {
		this.retainedState = retainedState;
	}
	
	/**
	 * When the preference routes home to the sliding menu, the toggle handles the item if a drawer
	 * exists, otherwise it acts as Back; without the preference it opens the podcast list.
	 */
	public void handleHomeItem(MenuItem item) {
		if (AppPreferences.isActionBarHomeButtonOpensSlidingMenu()) {
			if ((drawerLayout != null) && (item != null)) {
		        drawerToggle.onOptionsItemSelected(item);
			} else {
				onBackPressed();
			}
		} else {
			ActivityHelper.openPodcastList(this, false);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem donate = menu.findItem(R.id.pref_donate);
		if (donate != null) {
			// The donate item stays visible only until donation is unlocked.
			donate.setVisible(!ActivityHelper.isDonationUnlocked(this));
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled ids return true; any other id is passed to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
		    	handleHomeItem(item);
		    	break;
			case R.id.help:
				showFragment(true);
				break;
			case R.id.pref_donate:
				ActivityHelper.openDonateMarket(this);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance().activityStart(this);
		} catch (Exception e) {
			// Not important
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
			// Not important
		}
	}

    /**
     * Hook for subclasses; does nothing by default
     */
    public void openDialog(int which) {
    	// Nothing to do by default
    }
    
	public Destination getCurrentCallback() {
		return null;
	}

    /**
     * Hook for subclasses; does nothing by default
     */
    public void onCancelHook() {
    	// Nothing to do by default
    }

    /**
     * Each concrete activity receives the loaded episode ids here.
     */
    public abstract void onEpisodesLoaded(List podcastIds);
}
