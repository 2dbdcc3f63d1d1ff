/*
 * Worker task that fetches, decodes and delivers the image for a request, trying a primary item
 * first and a fallback item if that fails. For each item, it downloads the thumbnail or, failing
 * that, extracts embedded artwork from a local audio or video file. It then decodes through the
 * loader, stores the result in the loader's memory cache, and posts a display task for every
 * request still waiting on the same path. The loader's pendingRequests map, keyed by item name, is
 * shared with other tasks and is touched only under BitmapLoader.LOCK.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.NamedItem;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.MiscUtils;
import com.velbero.podcast.addict.v2.util.ThreadHelper;
import com.velbero.podcast.addict.v2.util.WebTools;

import java.util.List;

/**
 * Retrieves the image from disk/http
 */
class BitmapLoadTask implements Runnable {

	private final NamedItem episode;
	private final ImageTarget request;
	private final NamedItem fallbackEpisode;
	private final Context context;
	final BitmapLoader loader;

	public BitmapLoadTask(BitmapLoader bitmapHandler, Context context, ImageTarget request, final NamedItem episode, final NamedItem fallbackEpisode) {
		this.loader = bitmapHandler;
		this.context = context;
		this.request = request;
		this.episode = episode;
		this.fallbackEpisode = fallbackEpisode;
	}


	/**
	 * Removes the whole waiting list for the path under the lock, so a later request for that path
	 * starts a new list. Each request that is still current gets its own display task on the UI
	 * thread of the Activity owning its view; this requires the view's context to be an Activity.
	 */
	public void deliverBitmap(String path2, BitmapDrawable drawable) {
		synchronized (loader.LOCK) {
			// Tidy up pendingRequests map
			List<ImageTarget> requests = (List<ImageTarget>) loader.pendingRequests.remove(path2);
			if (requests != null) {
				for (ImageTarget request : requests) {
					if (loader.isRequestStale(request)) continue;
				
					// Delivers the wrapped bitmap back to the asker
					BitmapDisplayTask task = new BitmapDisplayTask(loader, drawable, request);
					Activity a = (Activity) request.imageView.getContext();
					a.runOnUiThread(task);
				}
				// The removed list is emptied so that any other holder of the same list sees no
				// targets.
				requests.clear();
			}
		}
	}

	/**
	 * True means stop, either because the request went stale or because a bitmap was delivered;
	 * false makes run() try the fallback item. A null item returns false.
	 */
	private boolean loadBitmap(NamedItem episode) {
        boolean ret = false;
		if (episode != null) {
			String path = episode.getName();
			// A stale request means the view now shows something else, so this request is
			// withdrawn from the shared map instead of decoding.
			if (loader.isRequestStale(request)) {
				// Otherwise remove the task from the pending requests map so there are no
				// delayed or pending tasks
				synchronized(loader.LOCK) {
					List<ImageTarget> pendingRequests = (List<ImageTarget>) loader.pendingRequests.get(path);
					if (pendingRequests != null) {
						// If there are no other tasks under this pending request, remove it
						if (pendingRequests.size() == 1) {
							loader.pendingRequests.remove(path);
						} else {
							// Since there are other pending tasks, just remove this request
							for (ImageTarget r : pendingRequests) {
								if (request.equals(r)) {
									pendingRequests.remove(r);
									break;
								}
							}
						}
					}
				}
				// No point trying to decode the bitmap
				ret = true;
			} else {
                String podcastCover = path;
                // Network download comes first. A local absolute path with a media suffix that
                // exists on disk then gets its embedded artwork extracted, with the audio or video
                // variant chosen by MIME type; other MIME types leave success false.
                boolean success = WebTools.downloadThumbnail(context, episode);
                if (!success) {
                    if (podcastCover != null && podcastCover.startsWith("/") && BitmapHelper.hasMediaSuffix(podcastCover) && FileTools.isFilePresent(podcastCover)) {
                        String mimeType = FileTools.getMimeType(podcastCover);
                        if (!TextUtils.isEmpty(mimeType)) {
                            if (MiscUtils.isAudioMimeType(mimeType)) {
                                success = EpisodeHelper.extractEpisodeArtwork(episode, podcastCover, true);
                            } else if (MiscUtils.isVideoMimeType(mimeType)) {
                                success = EpisodeHelper.extractEpisodeArtwork(episode, podcastCover, false);
                            }
                        }
                    }
                }

                // On failure, the path's waiting list is dropped, so a later display can register
                // afresh through addPendingRequest.
                if (!success) {
                    synchronized (BitmapLoader.LOCK) {
                        final List<ImageTarget> requests = (List<ImageTarget>) loader.pendingRequests.remove(path);
                        if (requests != null && !requests.isEmpty()) {
                            requests.clear();
                        }
                    }
                    ret = false;
                } else {
                    Bitmap bitmap = loader.loadThumbnail(request.imageView, episode);
                    if (bitmap != null) {
                        // The cache key uses the item's key with the request's type and no season;
                        // the wrapper returned by put is what gets delivered.
                        BitmapDrawable drawable = loader.cache.put(loader.getCacheKey(episode.getKey(), request.getType()), bitmap);
                        deliverBitmap(path, drawable);
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
			}
        }
        return ret;
	}

	@Override
	public void run() {
		ThreadHelper.nameCurrentThread(this);
		// Minimum priority keeps network and decode work from competing with the UI thread.
		ThreadHelper.setCurrentThreadPriority(Thread.MIN_PRIORITY);
        boolean ret = loadBitmap(episode);
        // The fallback runs only on a false result, so a stale primary request does not trigger
        // it.
        if (!ret) {
            loadBitmap(fallbackEpisode);
        }
	}
}
