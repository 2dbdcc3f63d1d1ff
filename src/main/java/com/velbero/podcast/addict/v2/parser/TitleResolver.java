package com.velbero.podcast.addict.v2.parser;

import android.text.TextUtils;

import com.velbero.podcast.addict.v2.f.bitmap.BitmapHelper;
import com.velbero.podcast.addict.v2.helpers.PodcastHelper;
import com.velbero.podcast.addict.v2.model.Podcast;
import com.velbero.podcast.addict.v2.util.WebTools;
import com.velbero.podcast.addict.v2.util.YoutubeUtils;

public class TitleResolver {
    /**
     * Preference order: YouTube thumbnail, then the item image, then the default image, then a
     * favicon built from the podcast homepage. Returns null when none applies.
     */
    public static String resolveTitle(final String linkUrl, final String imageUrl, final Podcast podcast) {
        String title = null;

        if (PodcastHelper.isYoutubePodcast(podcast)) {
            title = YoutubeUtils.getThumbnailUrl(podcast);
        }
        if (TextUtils.isEmpty(title)) {
            final boolean validDefaultImageUrl = BitmapHelper.isSupportedImage(linkUrl);
            final boolean validItemImageUrl = BitmapHelper.isSupportedImage(imageUrl);
            // When both images are usable, the item image wins unless it is a gif.
            if (validDefaultImageUrl && validItemImageUrl) {
                //If imageUrl is gif : Taking the "Default" one
                if (BitmapHelper.isGif(imageUrl)) {
                    title = linkUrl;
                } else {
                    title = imageUrl;
                }
            } else if (validItemImageUrl) {
                title = imageUrl;
            } else if (validDefaultImageUrl) {
                title = linkUrl;
            } else if (podcast != null && !TextUtils.isEmpty(podcast.getHomepage())) {
                title = WebTools.getFaviconUrl(podcast.getHomepage());
            }
        }
        return title;
    }
}
