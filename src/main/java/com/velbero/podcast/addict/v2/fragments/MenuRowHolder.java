/*
 * Holds the views and navigation item of one drawer row. SlidingMenuFragment.populateRows fills it
 * and stores it both as the row view's tag and in rowsByType. Later code reads it back to handle
 * clicks, recolour the row and replace the counter text.
 */
package com.velbero.podcast.addict.v2.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbero.podcast.addict.v2.adapter.NavigationItem;

public class MenuRowHolder {
	
	
	private ImageView iconView;
	private TextView titleView;
	private TextView counterView;

    /**
     * Its target is both the key under which the holder sits in rowsByType and the destination
     * opened when the row is clicked.
     */
    private NavigationItem item;
	
	/**
	 * Its background colour is what setRowSelected switches to mark the current screen.
	 */
	private View rootView;

	public ImageView getIcon() {
		return iconView;
	}

	public void setIcon(ImageView icon) {
		this.iconView = icon;
	}

	public TextView getTitle() {
		return titleView;
	}

	public void setTitle(TextView textView) {
		this.titleView = textView;
	}

	public TextView getCounter() {
		return counterView;
	}

	public void setCounter(TextView counter) {
		this.counterView = counter;
	}


    public NavigationItem getItem() {
        return item;
    }

    public void setItem(NavigationItem item) {
        this.item = item;
    }

    public View getRootView() {
		return rootView;
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

}
