/*
 * Runnable posted to the UI thread that shows an already decoded drawable in the image view of its
 * request. Before touching the view it asks the loader whether the request is stale, so a view
 * that has since been rebound to another item never receives this image.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.graphics.drawable.BitmapDrawable;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * This task updates the image view with the loaded drawable
 */
class BitmapDisplayTask implements Runnable {
	
	private final ImageTarget request;
	private final BitmapDrawable drawable;
	final BitmapLoader loader;
	
	public BitmapDisplayTask(BitmapLoader loader, final BitmapDrawable drawable, final ImageTarget request) {
		this.loader = loader;
		this.drawable = drawable;
		this.request = request;
	}

	@Override
	public void run() {
		ThreadHelper.nameCurrentThread(this);
		// Check request isn't stale
		if (!loader.isRequestStale(request)) {
			loader.applyImageToView(request.getImageView(), drawable, request.getSize(), request.getView());
		}
	}
}
