/*
 * Displays item thumbnails in image views, backed by an in-memory LRU cache and worker pools.
 * displayImage first looks up the item's cache key, then the fallback season's key. On a miss it
 * tags the view with the request key and submits an ImageLoadTask to the disk pool. The view's tag
 * is the freshness token: isRequestStale compares it with a request's key, so rebinding a view
 * silently cancels older work. pendingRequests maps a path to the targets waiting on it, under the
 * static LOCK, so one load can serve several views. resetExecutors replaces the pools and can be
 * triggered from any thread through notifyHandler.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;
import com.velbero.podcast.addict.v2.util.TextHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

@SuppressLint("NewApi")
public class BitmapLoader {

    final Context context;

    /**
     * Static, so it is shared by every loader instance and by the load tasks that lock on it.
     */
    static final Object LOCK = new Object();

    /**
     * Fixed pool of 5 threads that receives every new request; it is replaced on each
     * resetExecutors call.
     */
    private ExecutorService diskExecutor;
    ExecutorService networkExecutor;
    private final Handler handler;
    final BitmapLruCache cache;
    final PodcastDatabase cacheSettings;

    /**
     * Pending requests
     */
    final Map pendingRequests;

    public BitmapLoader(Context context, PodcastDatabase cacheSettings) {
        pendingRequests = new HashMap();
        handler = new LoaderHandler(this);
        this.context = context;
        this.cacheSettings = cacheSettings;
        BitmapLruCache.Builder builder = new BitmapLruCache.Builder(context);
        builder.setDiskCacheEnabled(false);
        builder.setMemoryCacheEnabled(true);
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Memory only, sized at one eighth of the app's memory class in megabytes; for example, a
        // class of 64 gives 64 * 1024 * 1024 / 8 = 8 MiB.
        builder.setMemoryCacheMaxSize(1024 * 1024 * memClass / 8);
        cache = builder.build();
        resetExecutors(true);
    }

    /**
     * shutdownNow interrupts running tasks. The disk pool is always recreated, while the network
     * pool and the pending-request map are reset only when resetNetwork is true.
     */
    public void resetExecutors(boolean resetNetwork) {
        if (diskExecutor != null) {
            diskExecutor.shutdownNow();
        }
        diskExecutor = Executors.newFixedThreadPool(5);

        if (resetNetwork) {
            if (networkExecutor != null) {
                networkExecutor.shutdownNow();
            }
            networkExecutor = Executors.newFixedThreadPool(5);

            // The lists are emptied before the map is cleared, so a task that already fetched a
            // list finds no targets to deliver to.
            synchronized (LOCK) {
                for (Iterator iterator = pendingRequests.keySet().iterator(); iterator.hasNext(); ) {
                    String key = (String) iterator.next();
                    List list = (List) pendingRequests.get(key);
                    if (list != null)
                        list.clear();
                }

                pendingRequests.clear();
            }
        }
    }

    public String getCacheKey(long episodeId, ImageType type) {
        return getCacheKey(episodeId, -1L, type);
    }

    /**
     * Example: episode 42 with no season gives 42_-1_ followed by the type's string form. The
     * two-argument overload always uses -1 as the season, so season images are cached under their
     * own id in the first position.
     */
    public String getCacheKey(long episodeId, long seasonId, ImageType type) {
        return episodeId + "_" + seasonId + "_" + type;
    }

    /**
     * Removes the keys for the eight listed types, all with season -1; keys for other types or
     * seasons stay cached.
     */
    public void evictImages(long content) {
        cache.remove(getCacheKey(content, ImageType.HIGH_RES));
        cache.remove(getCacheKey(content, ImageType.EPISODE_DETAIL));
        cache.remove(getCacheKey(content, ImageType.GRID_MODE_THUMBNAIL));
        cache.remove(getCacheKey(content, ImageType.LIST_MODE_THUMBNAIL));
        cache.remove(getCacheKey(content, ImageType.LOCKSCREEN_WIDGET));
        cache.remove(getCacheKey(content, ImageType.WIDGET));
        cache.remove(getCacheKey(content, ImageType.PLAYER_BAR));
        cache.remove(getCacheKey(content, ImageType.NOTIFICATION));
    }

    /**
     * @param placeHolderLayout the loading place holder layout on top of the image
     */
    public void displayImage(final ImageView imageView, final long episode, final int size, final ImageType imageType, final View placeHolderLayout) {
        displayImage(imageView, episode, -1L, size, imageType, placeHolderLayout);
    }

    /**
     * HIGH_RES requests get the HD logo; every other type gets the SD logo.
     */
    int getPlaceholderResource(ImageType imageType) {
        int defaultResource;
        if (imageType == ImageType.HIGH_RES) {
            defaultResource = R.drawable.logo_hd;
        } else {
            defaultResource = R.drawable.logo_sd;
        }

        return defaultResource;
    }

    /**
     * @param placeHolderLayout the loading place holder layout on top of the image
     */
    public void displayImage(final ImageView imageView, final long episode, final long fallBackSeason, final int size, final ImageType imageType, final View placeHolderLayout) {
        if (imageView != null) {
            try {
                CacheableBitmapDrawable wrapper = null;
                // -1 means no item, so the item cache is not consulted.
                if (episode != -1) {
                    // Check in the cache
                    wrapper = cache.get(getCacheKey(episode, imageType));
                }

                if (wrapper != null) {
                    // An empty tag matches no request key, so any load still running for this view
                    // becomes stale and cannot overwrite the cached image.
                    imageView.setTag("");
                    applyImageToView(imageView, wrapper, size, placeHolderLayout);
                } else {
                    // Trying fallback season
                    boolean seasonCheck = false;
                    boolean fallBackImageOK = false;
                    // The season is consulted only when it is set and differs from the item id.
                    if (fallBackSeason != episode && fallBackSeason != -1) {
                        seasonCheck = true;
                        final CacheableBitmapDrawable r = cache.get(getCacheKey(fallBackSeason, imageType));
                        if (r != null) {
                            applyImageToView(imageView, r, size, placeHolderLayout);
                            fallBackImageOK = true;
                        }
                    }
                    // With no item and either no season or a cached season image, nothing needs
                    // loading: episode -1 with season -1 shows the placeholder, and episode -1
                    // with cached season 7 keeps the season image. Every other case queues a
                    // request.
                    if (episode == -1 && (!seasonCheck || fallBackImageOK)) {
                        imageView.setTag("");
                        if (!fallBackImageOK) {
                            int defaultLoadingResource = getPlaceholderResource(imageType);
                            BitmapHelper.showImageOrPlaceholder(imageView, defaultLoadingResource, placeHolderLayout);
                        }
                    } else {
                        // Otherwise process the request
                        ImageTarget imageTarget = new ImageTarget(this, imageView, episode, fallBackSeason, size, imageType, placeHolderLayout);
                        String key = imageTarget.getKey();
                        String currentTag = TextHelper.nullToEmpty(key);
                        // The view is cleared only when it is switching to a different key;
                        // re-requesting the same key keeps the current image and avoids flicker. A
                        // season image shown above is also kept while the load runs.
                        if (!currentTag.equals(imageView.getTag())) {
                            if (placeHolderLayout != null) {
                                // Hiding the loading place holder
                                placeHolderLayout.setVisibility(View.GONE);
                            }

                            if (!fallBackImageOK) {
                                imageView.setImageBitmap(null);
                            }
                        }
                        // The tag is set before enqueueing, so the worker sees this request as
                        // current.
                        imageView.setTag(key);
                        enqueueRequest(imageTarget);
                    }
                }
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Used to set a {@link BitmapDrawable}, make it easier to append other common functionality
     *
     * @return true if we managed to set the Drawable
     */
    final boolean applyImageToView(final ImageView imageView, final BitmapDrawable drawable, final int size, final View placeHolderLayout) {
        boolean ret = false;
        if (drawable != null) {
            switch (size) {
                case 1:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(false);
                    break;
                case 2:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    imageView.setAdjustViewBounds(true);
                    break;
                case 3:
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);
                    break;
            }

            ret = BitmapHelper.setImageSafely(imageView, drawable, true);
            if (ret && placeHolderLayout != null) {
                // Hiding the loading place holder
                placeHolderLayout.setVisibility(View.GONE);
            }
        }
        return ret;
    }

    /**
     * Enqueue a {@link ImageTarget} request
     */
    private void enqueueRequest(final ImageTarget request) {
        diskExecutor.submit(new ImageLoadTask(this, request));
    }

    private boolean isDropboxUrl(final String podcastCover) {
        boolean dropboxUrl = false;
        if (!TextUtils.isEmpty(podcastCover)) {
            if (podcastCover.startsWith("http://dl.dropbox.com/u/12345678")) {
                dropboxUrl = true;
            }
        }

        return dropboxUrl;
    }

    /**
     * Reads the item's file from the "thumbnails" storage area. If decoding fails and the item
     * name starts with the fixed prefix checked above, the file is deleted.
     */
    Bitmap loadThumbnail(final ImageView iv, final NamedItem item) {
        Bitmap ret = null;
        if (item != null) {
            final File f = StorageHelper.getPodcastFile("thumbnails", item.getUrl());
            if (f != null) {
                ret = decodeFile(iv, f);
            }

            // Delete potentially dead dropbox thumbnails
            if (ret == null && f != null && isDropboxUrl(item.getName())) {
                f.delete();
                Log.e(this.getClass().getSimpleName(), "Corrupted bitmap " + f.getPath() + " deleted.");
            }
        }
        return ret;
    }

    /**
     * Synchronous decode used outside the queued flow. An id of -1 gives null, and an unknown item
     * leads to a null file whose open failure decodeFile swallows, also giving null.
     */
    public Bitmap loadBitmap(long episodeId, ImageView imageView, ImageType type) {
        Bitmap ret = null;
        if (episodeId != -1) {
            NamedItem item = cacheSettings.getBitmapById(episodeId);
            File file = item == null ? null : StorageHelper.getPodcastFile("thumbnails", item.getUrl());
            ret = decodeFile(imageView, file);
        }
        return ret;
    }

    /**
     * Decodes the file to {@link Bitmap}, sampled down to the size of the provided
     * {@link ImageView} if the image size is bigger
     */
    private Bitmap decodeFile(ImageView imageView, File file) {
        Bitmap ret = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            FileDescriptor fd = fis.getFD();
            BitmapFactory.Options options = computeOptions(fd, imageView);
            boolean invalidSize = options.outHeight > 6000 || options.outWidth > 6000;
            // Decoding is skipped only when both the sample size reaches 16 and a side exceeds
            // 6000. Example: an 8000x8000 image for a 100x100 view samples to 64, so it is
            // skipped. The same image for a 1000x1000 view samples to 8, so it is decoded.
            if (options.inSampleSize < 16 || !invalidSize) { // Avoid displaying huge bitmaps
                ret = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        } catch (Throwable e) {
            // Nothing to do
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return ret;
    }

    /**
     * Checks to see if they ImageView for {@link ImageTarget} has been
     * recycled for use with a different image
     */
    final boolean isRequestStale(ImageTarget request) {
        boolean ret = true;
        Object currentTag = request.getImageView().getTag();
        if (currentTag.equals(request.getKey())) {
            ret = false;
        }
        return ret;
    }

    /**
     * Nothing happens unless force is true. Message 1 is handled by LoaderHandler on the handler's
     * thread, and arg1 = 1 asks it to reset the network pool and pending requests too.
     */
    public void notifyHandler(boolean force, boolean invalidKeys) {
        if (force) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = invalidKeys ? 1 : 0;
            handler.sendMessage(msg); // Send tasks to the handler
        }
    }

    /**
     * Runs a bounds-only decode, derives a target size, then switches to a real decode. The sample
     * size is computed before inPreferredConfig is set, so calculateSampleSize sees the default
     * config rather than RGB_565.
     */
    private BitmapFactory.Options computeOptions(FileDescriptor fd, ImageView imageView) {
        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);

        // Setting the bitmap size according to the view size
        int height = 512;
        int width = 512;
        if (imageView != null) {
            // The ImageView size is not yet available during the layout process
            height = imageView.getMeasuredHeight();
            // Before layout, measured sizes are 0, so the current drawable's intrinsic size is
            // used; with no drawable the value stays 0, which disables the size loop and leaves
            // only the memory cap.
            if (height == 0 && imageView.getDrawable() != null) {
                height = imageView.getDrawable().getIntrinsicHeight();
            }
            width = imageView.getMeasuredWidth();
            if (width == 0 && imageView.getDrawable() != null) {
                width = imageView.getDrawable().getIntrinsicWidth();
            }
        } else {
            // Without a view, the target is 512 pixels scaled by screen density on both axes.
            int loadingSize = (int) (512 * PodcastAddictApplication.getInstance().getDensity());
            height = loadingSize;
            width = loadingSize;
        }
        options.inSampleSize = BitmapHelper.calculateSampleSize(options, width, height);

        // Now we can decode the bitmap
        options.inJustDecodeBounds = false;
        options.inDither = true;

        // Using less memory by default
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return options;
    }

    /**
     * Returns false when it creates a new list for the path, meaning no load is under way yet, and
     * true when the target joins a non-empty list that is already waiting. Duplicate targets are
     * not added twice. An existing empty list is left untouched and false is returned without
     * adding the target.
     */
    public boolean addPendingRequest(String request, ImageTarget target) {
        boolean ret = false;
        if (target != null) {
            synchronized (LOCK) {
                // Checks if there are pending requests on this path
                List<ImageTarget> requests = (List) pendingRequests.get(request);
                if (requests == null) {
                    requests = new ArrayList<ImageTarget>(); // Create a new request list
                    pendingRequests.put(request, requests); // Register it
                    requests.add(target); // Add the current request
                } else if (!requests.isEmpty()) {
                    if (!requests.contains(target)) {
                        requests.add(target);
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }
}
