package com.velbero.podcast.addict.v2.f.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.util.ThreadHelper;

/**
 * The shared task that is used to load the bitmaps. It displays a bitmap that
 * is already available (for the post or its backup) and queues a load task
 * on the network executor when the post still has to be loaded.
 */
class ImageLoadTask implements Runnable {

    final BitmapLoader loader;
    private final ImageTarget request;

    ImageLoadTask(BitmapLoader prov, ImageTarget request) {
        this.loader = prov;
        this.request = request;
    }

    /**
     * Displays the given bitmap on the UI thread unless the view has changed.
     */
    public void onBitmapLoaded(BitmapDrawable bitmap) {
        // The view may have been rebound to another target while the bitmap was looked up, so this
        // is checked again before showing it.
        if (!loader.isRequestStale(request)) {
            // The view's context must be an Activity, or this cast throws ClassCastException.
            BitmapDisplayTask die = new BitmapDisplayTask(loader, bitmap, request);
            ((Activity) request.getImageView().getContext()).runOnUiThread(die);
        }
    }

    /**
     * Callback for when a load fails - uses the
     * failId given if available.
     */
    public void onResourceFailed(int failId) {
        // -1 means there is no fallback resource, so nothing is shown on failure.
        if (failId != -1) {
            if (!loader.isRequestStale(request)) {
                ImageResourceTask irt = new ImageResourceTask(loader, failId, request);
                ((Activity) request.getImageView().getContext()).runOnUiThread(irt);
            }
        }
    }

    /**
     * Returns true only when a bitmap, from the post or its backup, was handed over for display.
     */
    private boolean loadImage(long postId, long bbId, int failId) {
        boolean taskQueued = false;

        if (!loader.isRequestStale(request)) {// Check if the view has changed
            // With both ids at -1 there is nothing to look up, so neither a bitmap nor the fail
            // resource is shown.
            if (postId != -1 || bbId != -1) {// Check if there is a useful key
                ImageView iv = request.getImageView();
                NamedItem post = loader.cacheSettings.getBitmapById(postId);
                NamedItem backupPost = null;
                Bitmap bmap = loader.loadThumbnail(iv, post);
                boolean getNow;
                boolean backup;
                // Try the post first
                if (bmap != null) {
                    getNow = true;
                    backup = false;
                } else if (bbId != -1 && (backupPost = loader.cacheSettings.getBitmapById(bbId)) != null
                        && (bmap = loader.loadThumbnail(iv, backupPost)) != null) {
                    // Fall back to the backup bitmap
                    getNow = false;
                    backup = true;
                    // From here postId names the backup, so the cache key below is built for the
                    // bitmap actually shown.
                    postId = bbId;
                } else {
                    getNow = false;
                    backup = false;
                    postId = -1;// we don't have a source so set it back to -1
                }

                if (postId != -1) {
                    // The found bitmap is cached under the key of the id it came from, then sent
                    // to the UI thread.
                    onBitmapLoaded(loader.cache.put(loader.getCacheKey(postId, request.getType()), bmap));
                    taskQueued = true;
                } else {
                    onResourceFailed(failId);
                }
                if (!getNow && post != null && !loader.addPendingRequest(post.getName(), request)) {// the post still needs to be loaded and isn't being loaded right now
                    // The backup is not queued again when it is already on screen or already
                    // loading.
                    NamedItem backupToLoad = backup || (backupPost != null && loader.addPendingRequest(backupPost.getName(), request)) ? null : backupPost;
                    loader.networkExecutor.execute(new BitmapLoadTask(loader, loader.context, request, post, backupToLoad));
                }
            }
        }

        return taskQueued;
    }

    @Override
    public void run() {
        ThreadHelper.nameCurrentThread(this);
        ThreadHelper.setCurrentThreadPriority(Thread.MIN_PRIORITY);
        // The podcast image is the backup for the episode image. Both Long ids are unboxed here,
        // so a null one throws NullPointerException.
        loadImage(request.getEpisodeId(), request.getPodcastId(), request.getMaxSize());
    }
}
