/* Stand-in for senab's uk.co.senab.bitmapcache.BitmapLruCache: an in-memory LRU cache of bitmaps, sized in bytes. */
package uk.co.senab.bitmapcache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

/**
 * Bitmaps by key (usually a URL), least recently used ones dropped once their bytes pass the
 * maximum size. This stand-in has a memory cache only, no disk cache.
 */
public class BitmapLruCache {

    private final Resources resources;
    /** Null when the memory cache is off: then nothing is kept. */
    private final LruCache<String, CacheableBitmapDrawable> memoryCache;

    BitmapLruCache(Resources resources, boolean memoryCacheEnabled, int memoryCacheMaxSize) {
        this.resources = resources;
        memoryCache = !memoryCacheEnabled ? null : new LruCache<String, CacheableBitmapDrawable>(memoryCacheMaxSize) {
            @Override
            protected int sizeOf(String key, CacheableBitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                return bitmap == null ? 0 : bitmap.getByteCount();
            }
        };
    }

    /**
     * @return the cached drawable, or null
     */
    public CacheableBitmapDrawable get(String url) {
        return memoryCache == null || url == null ? null : memoryCache.get(url);
    }

    /**
     * Caches the bitmap under the key, replacing what was there.
     *
     * @return the bitmap as a drawable
     */
    public CacheableBitmapDrawable put(String url, Bitmap bitmap) {
        CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(resources, bitmap);
        if (memoryCache != null) {
            memoryCache.put(url, drawable);
        }
        return drawable;
    }

    /**
     * Drops the entry of the key, if any.
     */
    public void remove(String url) {
        if (memoryCache != null && url != null) {
            memoryCache.remove(url);
        }
    }

    public static class Builder {

        private final Context context;
        private boolean memoryCacheEnabled = true;
        private int memoryCacheMaxSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * There is no disk cache in this stand-in: true is logged and ignored.
         */
        public Builder setDiskCacheEnabled(boolean enabled) {
            if (enabled) {
                Log.w("BitmapLruCache", "No disk cache: only the memory cache is kept");
            }
            return this;
        }

        public Builder setMemoryCacheEnabled(boolean enabled) {
            memoryCacheEnabled = enabled;
            return this;
        }

        /**
         * @param size the most bytes of bitmaps kept in memory
         */
        public Builder setMemoryCacheMaxSize(int size) {
            memoryCacheMaxSize = size;
            return this;
        }

        public BitmapLruCache build() {
            return new BitmapLruCache(context.getResources(), memoryCacheEnabled, memoryCacheMaxSize);
        }
    }
}
