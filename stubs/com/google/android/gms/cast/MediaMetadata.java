/* Stand-in for Play services' com.google.android.gms.cast.MediaMetadata: the text fields and images of a cast media item. */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Text fields, keyed like "com.google.android.gms.cast.metadata.TITLE", and images of a media
 * item. The media type is 2 for a movie, 3 for music.
 */
public class MediaMetadata {

    private final int mediaType;
    private final Bundle strings = new Bundle();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void putString(String key, String value) {
        strings.putString(key, value);
    }

    public String getString(String key) {
        return strings.getString(key);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    public List<WebImage> getImages() {
        return images;
    }
}
