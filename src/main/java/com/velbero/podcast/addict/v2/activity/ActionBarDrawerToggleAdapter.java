package com.velbero.podcast.addict.v2.activity;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

 /**
  * Forwards settled drawer open and close events to the owning AbstractActivity. activity2 is only
  * handed to the toggle.
  */
 class ActionBarDrawerToggleAdapter extends ActionBarDrawerToggle {
	final AbstractActivity activity;
	ActionBarDrawerToggleAdapter(AbstractActivity activity, Activity activity2, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity2, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.activity = activity;
	}

	/** Called when a drawer has settled in a completely closed state. */
	@Override
	public void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
		// The menu is invalidated before the activity callback runs, so both see the same drawer
		// state.
		ActivityCompat.invalidateOptionsMenu(activity); // triggers onPrepareOptionsMenu
		activity.onLeftDrawerClosed();
	}

	/** Called when a drawer has settled in a completely open state. */
	@Override
	public void onDrawerOpened(View drawerView) {
		super.onDrawerOpened(drawerView);
		ActivityCompat.invalidateOptionsMenu(activity); // triggers onPrepareOptionsMenu
		activity.onLeftDrawerOpened();
	}
}
