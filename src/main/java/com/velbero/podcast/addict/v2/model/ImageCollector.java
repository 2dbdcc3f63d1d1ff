/*
 * Html.ImageGetter that appends every image source passed to getDrawable to the caller's list in
 * parse order and returns null, so Episode.resolveCoverId can read the URLs once Html.fromHtml
 * finishes.
 */
package com.velbero.podcast.addict.v2.model;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.List;

/**
 * Collects the image URLs met while Html.fromHtml() parses a text.
 */
class ImageCollector implements Html.ImageGetter {
    final Episode episode;
    private final List collectedUrls;

    ImageCollector(final Episode episode, final List collectedUrls) {
        this.episode = episode;
        this.collectedUrls = collectedUrls;
    }

    @Override
    public Drawable getDrawable(String url) {
        collectedUrls.add(url);
        return null;
    }
}
