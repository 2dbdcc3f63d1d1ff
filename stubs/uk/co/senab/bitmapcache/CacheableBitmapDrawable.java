/* Stand-in for senab's uk.co.senab.bitmapcache.CacheableBitmapDrawable: the BitmapDrawable a BitmapLruCache hands out. */
package uk.co.senab.bitmapcache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A cached bitmap, as a drawable.
 */
public class CacheableBitmapDrawable extends BitmapDrawable {

    CacheableBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
