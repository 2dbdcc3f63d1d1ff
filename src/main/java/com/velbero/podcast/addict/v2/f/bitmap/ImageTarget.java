/*
 * Holds one image request: the target view, the episode and podcast ids, the image type, and a
 * cache key built from these when the object is created. ImageLoadTask uses the episode id as the
 * first lookup and the podcast id as the fallback, and it reads the failure resource from here.
 * Requests are handed to BitmapLoader.isRequestStale, and no field changes after construction.
 */
package com.velbero.podcast.addict.v2.f.bitmap;

import android.view.View;
import android.widget.ImageView;

/**
 * A helper class containing the info and state related to the post that's
 * bound to a specific ImageView.
 */
class ImageTarget {

    final BitmapLoader cache;
    final ImageView imageView;
    private final int width, maxSize;
    private final ImageType type;
    private final Long episodeId, podcastId;
    private final String key;
    private final View view;

    public ImageTarget(BitmapLoader cache, ImageView imageView, Long episodeId, Long podcastId, int size, ImageType type, View view) {
        this.cache = cache;
        this.imageView = imageView;
        this.episodeId = episodeId;
        this.podcastId = podcastId;
        // maxSize holds the placeholder resource for the type, not a size. ImageLoadTask passes
        // getMaxSize() as its failure resource.
        this.maxSize = cache.getPlaceholderResource(type);
        this.width = size;
        this.type = type;
        this.view = view;
        this.key = cache.getCacheKey(episodeId, podcastId, type);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Long getEpisodeId() {
        return episodeId;
    }

    public Long getPodcastId() {
        return podcastId;
    }

    public ImageType getType() {
        return type;
    }

    public int getSize() {
        return width;
    }

    public String getKey() {
        return key;
    }

    public int getMaxSize() {
        return maxSize;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImageTarget other = (ImageTarget) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key) || imageView != other.imageView) {
            return false;
        }
        return true;
    }

    public View getView() {
        return view;
    }
}
