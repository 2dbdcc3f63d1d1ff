/* Stand-in for Play services' com.google.android.gms.common.images.WebImage: an image given by its URL. */
package com.google.android.gms.common.images;

import android.net.Uri;

/**
 * An image on the web, given by its URL.
 */
public final class WebImage {

    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }

    public Uri getUrl() {
        return url;
    }
}
