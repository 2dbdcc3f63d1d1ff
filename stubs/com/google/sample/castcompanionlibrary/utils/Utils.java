/* Stand-in for the cast companion library's utils.Utils: packs a MediaInfo into a Bundle for the cast controller screen. */
package com.google.sample.castcompanionlibrary.utils;

import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

/**
 * Cast helpers.
 */
public class Utils {

    private static final String[] METADATA_KEYS = {"com.google.android.gms.cast.metadata.TITLE",
            "com.google.android.gms.cast.metadata.SUBTITLE", "com.google.android.gms.cast.metadata.STUDIO"};

    /**
     * @return the content URL, content type, stream type, media type, text fields and image URLs
     * of the item, or null for a null item
     */
    public static Bundle fromMediaInfo(MediaInfo info) {
        if (info == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("movie-urls", info.getContentId());
        bundle.putString("content-type", info.getContentType());
        bundle.putInt("stream-type", info.getStreamType());
        MediaMetadata metadata = info.getMetadata();
        if (metadata != null) {
            bundle.putInt("media-type", metadata.getMediaType());
            for (String key : METADATA_KEYS) {
                bundle.putString(key, metadata.getString(key));
            }
            ArrayList<String> imageUrls = new ArrayList<String>();
            for (WebImage image : metadata.getImages()) {
                imageUrls.add(image.getUrl().toString());
            }
            bundle.putStringArrayList("images", imageUrls);
        }
        return bundle;
    }
}
