/*
 * Static image helpers shared by the loader tasks, with no mutable state beyond constant keyword
 * tables. URL checks classify images by file extension or by lowercase substring. Decode helpers
 * compute a power-of-two sample size and check whether a file decodes to an image with positive
 * bounds. View helpers set drawables or resources while swallowing exceptions. cleanCache deletes
 * files in the thumbnail folder that the database no longer lists as in use.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.crash.reporting.CrashReporter;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.helpers.PlayerHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.FileTools;
import com.velbero.podcast.addict.v2.util.IoUtils;
import com.velbero.podcast.addict.v2.util.StorageHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class BitmapHelper {

	/**
	 * GIF is a supported image but not a static one, which is the only difference between these
	 * two tables; matching ignores case.
	 */
	private static final String[] SUPPORTED_IMAGE_EXTENSIONS = new String[] {"BMP", "JPG", "JPEG", "GIF", "PNG"};
	private static final String[] STATIC_IMAGE_EXTENSIONS = new String[] {"BMP", "JPG", "JPEG", "PNG"};
	/**
	 * Matched as substrings anywhere in the lowercased URL, not as extensions.
	 */
	private static final String[] SOCIAL_SHARE_KEYS = new String[] {"flattr-badge", "facebook", "twitter", "google_plus", "googleplus", "linkedin", "email", "fblike", "pinterest"};
	private static final String[] SHADOW_CACHE_PATHS = new String[] {"/wp-content/plugins/image-shadow/cache/"};

	/**
	 * False for a null or empty URL and for a URL from which FileTools extracts no extension.
	 */
	public static boolean isGif(String imageUrl) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imageUrl)) {
			String extension = FileTools.getFileExtension(imageUrl);
			if (!TextUtils.isEmpty(extension) && extension.equalsIgnoreCase("GIF")) {
				ret = true;
			}
		}
		return ret;
	}

	public static boolean isSupportedImage(String imageUrl) {
		return hasExtension(imageUrl, SUPPORTED_IMAGE_EXTENSIONS);
	}

	public static boolean isStaticImage(String imageUrl) {
		return hasExtension(imageUrl, STATIC_IMAGE_EXTENSIONS);
	}

	/**
	 * Shared by the two extension checks; it stops at the first case-insensitive match and returns
	 * false for an empty URL, a null table or no extension.
	 */
	private static boolean hasExtension(String imageUrl, String[] extensions) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imageUrl) && extensions != null) {
			String extension = FileTools.getFileExtension(imageUrl);
			if (!TextUtils.isEmpty(extension)) {
				for (String ext : extensions) {
					if (ext.equalsIgnoreCase(extension)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * The options must already hold outWidth/outHeight from a bounds-only decode. Bytes per pixel
	 * come from inPreferredConfig: ALPHA_8 gives 1, RGB_565 gives 2, and every other or null
	 * config keeps 4. With null options the result is 1. Example: a 2000x1500 RGB_565 image with a
	 * 500x500 request gives an estimate of 6,000,000 bytes; one halving gives 1000x750 (sample 2,
	 * 1,500,000 bytes), and the next gives 500x375, which is below the request, so the loop stops.
	 * The 1,500,000 bytes fit under the cap, and the result is 2.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		int initialWidth = 1;
		int initialHeight = 1;
		int pixelBytes = 4;
		int inSampleSize = 1;
		// 4 MB
		int maxAvailableHeap = 4194304;

		if (options != null) {
			initialWidth = options.outWidth;
			initialHeight = options.outHeight;

			Bitmap.Config format = options.inPreferredConfig;
			if (format != null) {
				switch (format) {
					case ALPHA_8:
						pixelBytes = 1;
						break;
					case ARGB_4444:
						break;
					case ARGB_8888:
						break;
					case RGB_565:
						pixelBytes = 2;
						break;
					default:
						break;
				}
			}

			// If either requested dimension is zero or negative, the size loop is skipped and only
			// the memory cap below can raise the sample size.
			boolean bound = false;
			if (reqWidth > 0 && reqHeight > 0) {
				bound = true;
			}

			// Despite its name, this holds an estimate of decoded bytes; each doubling of the
			// sample size halves both sides, so it divides by 4.
			int totalPixels = initialWidth * initialHeight * pixelBytes;
	        while (bound) {
	            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	            // height and width larger than the requested height and width.
	            initialWidth /= 2;
				initialHeight /= 2;
				// Stops before either side would fall below the request, so the decoded image
				// stays at least as large as the target.
				if (initialWidth < reqWidth || initialHeight < reqHeight) {
					break;
				}
				inSampleSize *= 2;
				totalPixels /= 4;
	        }

			// This offers some additional logic in case the image has a strange
			// aspect ratio. For example, a panorama may have a much larger
			// width than height. In these cases the total pixels might still
			// end up being too large to fit into memory, so we should
			// be more aggressive with sample down the image (=larger inSampleSize)
			while (totalPixels > maxAvailableHeap) {
				// Example without a size bound: a 2000x1500 ARGB_8888 image estimates 12,000,000
				// bytes; two steps bring it to 750,000, under the 4,194,304 cap, giving a sample
				// size of 4.
				inSampleSize *= 2;
				totalPixels /= 4;
			}
		}

		return inSampleSize;
	}

	/**
	 * Displays the drawable in the provided {@link ImageView}. Does error handling internally:
	 * if the drawable cannot be set, the view is cleared.
	 * 
	 * @param imageView - {@link ImageView} which displays image
	 * @param bitmap - {@link BitmapDrawable} being displayed
	 * @param animate - not used
	 * @return true if the image is set
	 */
	public static boolean setImageSafely(ImageView imageView, BitmapDrawable bitmap, boolean animate) {
		boolean ret = false;
		if (imageView != null) {
			try {
				imageView.setImageDrawable(bitmap);
				// A null drawable still clears the view, but it reports false, so true means an
				// image is actually showing.
				if (bitmap != null) {
					ret = true;
				}
			} catch (Throwable e) {
				// If setting the drawable throws, the view is cleared instead; a second failure is
				// ignored so the caller never sees an exception.
				try {
					imageView.setImageDrawable(null);
				} catch (Throwable e1) {
					// Nothing to do
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true only if setImageResource completed; a failure is logged rather than thrown.
	 */
	public static boolean setImageResourceSafely(ImageView imageView, int resId) {
		boolean ret = false;
		if (imageView != null) {
			try {
				imageView.setImageResource(resId);
				ret = true;
			} catch (Throwable e) {
				Log.e(BitmapHelper.class.getSimpleName(), "setImageResource()", e);
			}
		}
		return ret;
	}

	public static boolean showImageOrPlaceholder(ImageView iv, int defaultCoverResource, View placeHolderLayout) {
		boolean ret = false;
		try {
			if (iv != null) {
				// When a placeholder layout exists, it is shown on top and the image view's
				// content is left untouched; otherwise the default resource is set directly.
				if (placeHolderLayout != null) {
					placeHolderLayout.setVisibility(View.VISIBLE);
					ret = true;
				} else {
					ret = setImageResourceSafely(iv, defaultCoverResource);
				}
			}
		} catch (Throwable e) {
			Log.e(BitmapHelper.class.getSimpleName(), "setImageResource()", e);
		}
		return ret;
	}


	/**
	 * The URL is lowercased before the endsWith test, so PlayerHelper.MEDIA_EXTENSIONS entries
	 * match only if they are lowercase.
	 */
	public static boolean hasMediaSuffix(String imageUrl) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = imageUrl.toLowerCase();
			for (String suffix : PlayerHelper.MEDIA_EXTENSIONS) {
				if (imageUrl.endsWith(suffix)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// Only downscales: both targets must be positive and strictly smaller than the source on
		// each axis, otherwise the same bitmap is returned.
		if (bitmap != null && (width > 0 && height > 0) && width < bitmap.getWidth() && height < bitmap.getHeight()) {
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The source is recycled once the scaled copy exists, so callers must use only the
			// returned bitmap afterwards.
			bitmap.recycle();
			bitmap = resizedBitmap;
		}
		return bitmap;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Bitmap scaleToNotificationIcon (Context context, Bitmap bitmap) {
		Bitmap ret = bitmap;
		// The size comes from the platform's large-notification-icon dimensions; on older APIs, or
		// with a null context or bitmap, the input comes back unchanged.
		if (context != null && bitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Resources res = context.getResources();
			int height = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
			ret = scaleBitmap(bitmap, width, height);
		}
		return ret;
	}

	public static boolean isSocialShareImage(String imageUrl) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = imageUrl.toLowerCase();
			for (String key : SOCIAL_SHARE_KEYS) {
				if (imageUrl.contains(key)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Uses a bounds-only decode, which reads the header without allocating pixels. A missing file
	 * surfaces as an IOException, a null file skips the check, and both give false.
	 */
	public static boolean isValidBitmap(File f) {
		boolean ret = false;
		if (f != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(f);
				FileDescriptor fd = fis.getFD();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				if (options.outHeight <= 0 || options.outWidth <= 0) {
					Log.e(BitmapHelper.class.getSimpleName(), "isValidBitmap() => Corrupted bitmap " +  f.getPath());
				} else {
					ret = true;
				}
			} catch (IOException e) {
				// Nothing to do
			} finally {
				IoUtils.closeQuietly(fis);
			}
		}
		return ret;
	}

	public static boolean isShadowCacheImage(String imageUrl) {
		boolean ret = false;
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrl = imageUrl.toLowerCase();
			for (String key : SHADOW_CACHE_PATHS) {
				if (imageUrl.contains(key)) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns (files deleted, bytes freed). Orphan rows are removed before the in-use list is
	 * read, so the list reflects that cleanup. Any failure is reported to CrashReporter and yields
	 * whatever counts were reached.
	 */
	public static Pair<Long, Long> cleanCache(boolean includeSeries, boolean refreshCaches) {
		long count = 0;
		long size = 0;
		try {
			long start = System.currentTimeMillis();
			PodcastAddictApplication.getInstance().getDatabase().deleteOrphanBitmaps();
			List<String> localFilesInUse = PodcastAddictApplication.getInstance().getDatabase().getLocalFilesInUse(includeSeries);
			Log.d("Performance", "BitmapHelper.dbQueries(): " + (System.currentTimeMillis() - start) + "ms");
			String thumbnailFolder = StorageHelper.getThumbnailFolder();
			if (!TextUtils.isEmpty(thumbnailFolder)) {
				try {
					File file = new File(thumbnailFolder);
					File[] subFiles = file.listFiles();
					if (subFiles != null) {
						for (File child : subFiles) {
							// Subdirectories are skipped, so only top-level thumbnail files are
							// candidates.
							if (!child.isDirectory()) {
								String name = child.getName();
								// Entries are compared by bare file name; .nomedia is kept so the
								// folder stays hidden from media scanners.
								if (!localFilesInUse.contains(name) && !".nomedia".equals(name)) {
									// The length is read before deletion, since File.length()
									// reports 0 for a file that no longer exists; only successful
									// deletes are counted.
									long childSize = child.length();
									boolean deleted = child.delete();
									if (deleted) {
										count++;
										size += childSize;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					CrashReporter.logException(e);
				}
			}

			// Listeners are refreshed only when something was actually removed and the caller
			// asked for it.
			if (count > 0 && refreshCaches) {
				PodcastAddictApplication.getInstance().getDataHolder().notifyHandler(true, true);
			}
		} catch (Throwable e) {
			CrashReporter.logException(e);
		}
		return new Pair<>(count, size);
	}

	public static void bindPodcastTitle(final TextView textView, final Podcast podcast) {
		// Does nothing when either argument is null.
		if (textView != null && podcast != null) {
			textView.setText(PodcastHelper.getPodcastTitle(podcast));
			textView.setBackgroundColor(podcast.getCachedCount());
		}
	}
}
