/*
 * Shows a fixed drawable resource, or the placeholder, on a request's image view. ImageLoadTask
 * queues it through runOnUiThread when no bitmap source is found.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * Sets the given resource (or the placeholder) on the target's view.
 */
class ImageResourceTask implements Runnable {

    final BitmapLoader loader;
    private final int resourceId;
    private final ImageTarget request;

    public ImageResourceTask(BitmapLoader prov, int failId, ImageTarget post) {
        this.loader = prov;
        this.resourceId = failId;
        this.request = post;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        // Checked again here because the view may have been bound to another request between
        // queuing and running.
        if (!loader.isRequestStale(request)) {
            try {
                BitmapHelper.showImageOrPlaceholder(request.getImageView(), resourceId, request.getView());
            } catch (Exception e) {
                com.a.a.h.a(e);
            }
        }
    }
}
