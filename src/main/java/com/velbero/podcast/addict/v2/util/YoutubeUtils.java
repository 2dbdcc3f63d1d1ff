/*
 * Handles YouTube links for podcast feeds. getFeedUrl rewrites channel, user and playlist page
 * URLs into gdata RSS feed URLs. getThumbnailUrl turns such a user feed URL into a JSON query and
 * reads the thumbnail URL from its media$thumbnail entry. The other helpers match gdata feed and
 * video URLs on a lower-cased copy, pick a video link out of HTML, and strip a leading "Uploads by
 * " from a title.
 */
package com.velbero.podcast.addict.v2.util;

import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.velbero.podcast.addict.v2.model.Podcast;

public class YoutubeUtils {

    private static final Pattern GDATA_FEED_PATTERN = Pattern
            .compile("(http://|https://)(www\\.|m.|)gdata.youtube.com/feeds/");
    private static final Pattern YOUTUBE_VIDEO_PATTERN = Pattern
            .compile("(http://|https://)(www\\.|m.|)youtube.com/(watch\\?|embed)");

    /*
     * Converts old channel / user url to a valid feed url.
     */
    private final static Pattern CHANNEL_PATTERN = Pattern.compile("(http://|https://)(www\\.|m.|)youtube\\.com/channel/([^/]+).*");
    /**
     * Group 3 holds the part after /user/ up to the next '/', and getFeedUrl reads group 3 from
     * all three patterns.
     */
    private final static Pattern USER_PATTERN = Pattern.compile("(http://|https://)(www\\.|m.|)youtube\\.com/user/([^/]+).*");
    private final static Pattern PLAYLIST_PATTERN = Pattern.compile("(http://|https://)(www\\.|m.|)youtube\\.com/playlist\\?list=([^/]+).*");

    public static String getFeedUrl(String url) {
        String channelCode = null;
        String playlistCode = null;
        try {
            Matcher matcher = CHANNEL_PATTERN.matcher(url);
            if (matcher.find()) {
                channelCode = url.substring(matcher.start(3), matcher.end(3));
            } else {
                matcher = USER_PATTERN.matcher(url);
                if (matcher.find()) {
                    channelCode = url.substring(matcher.start(3), matcher.end(3));
                } else {
                    matcher = PLAYLIST_PATTERN.matcher(url);
                    if (matcher.find()) {
                        playlistCode = url.substring(matcher.start(3), matcher.end(3));
                    }
                }
            }
        } catch (Exception e1) {
            // A null url makes Pattern.matcher throw. That is caught here, and the method then
            // returns the null url as it is.
            com.a.a.h.a(e1);
        }

        // Channel and user codes both produce the same users/%s/uploads feed form.
        if (!TextUtils.isEmpty(channelCode)) {
            url = String.format("http://gdata.youtube.com/feeds/base/users/%s/uploads?alt=rss", channelCode);
        } else if (!TextUtils.isEmpty(playlistCode)) {
            url = String.format("http://gdata.youtube.com/feeds/api/playlists/%s?alt=rss", playlistCode);
        }
        return url;
    }

    public static boolean isGdataFeedUrl(String url) {
        boolean result = false;
        if (url != null) {
            String temp = url.toLowerCase();
            result = GDATA_FEED_PATTERN.matcher(temp).find();

        }
        return result;
    }

    public static boolean isYoutubeVideoUrl(String url) {
        boolean result = false;
        if (url != null) {
            String temp = url.toLowerCase();
            result = YOUTUBE_VIDEO_PATTERN.matcher(temp).find();

        }
        return result;
    }

    public static String extractChannelUrl(String description) {
        String url = null;
        if (!TextUtils.isEmpty(description)) {
            Matcher m = WebTools.hrefSrcPattern.matcher(description);
            // Each URL captured by WebTools.hrefSrcPattern is tested in document order. The first
            // YouTube watch or embed link is returned, or null when none matches, because url is
            // reset after each miss.
            while (m.find()) {
                url = m.group(1);
                if (isYoutubeVideoUrl(url)) {
                    break;
                }
                url = null;
            }
        }
        return url;
    }

    public static String removeUploadsPrefix(String name) {
        // Only an exact, case-sensitive leading "Uploads by " is removed, so "Uploads by Foo"
        // gives "Foo".
        if (name != null && name.startsWith("Uploads by ")) {
            name = name.substring("Uploads by ".length());
        }
        return name;
    }

    public static String getThumbnailUrl(Podcast podcast) {
        String url = null;
        if (podcast != null && !TextUtils.isEmpty(podcast.getFeedUrl())) {
            String thumbnailWebUrl = podcast.getFeedUrl()
                    .replace("/uploads?alt=rss", "?fields=media:thumbnail&v=2&prettyprint=true&alt=json")
                    .replace("http://gdata.youtube.com/feeds/base/users/", "http://gdata.youtube.com/feeds/api/users/");
            try {
                String webPage = WebTools.fetchText(thumbnailWebUrl, false);
                if (!TextUtils.isEmpty(webPage)) {
                    try {
                        // A missing entry, media$thumbnail or url key throws JSONException and
                        // leaves the result null. A failed fetch is caught below and also gives
                        // null.
                        JSONObject json = new JSONObject(webPage);
                        if (json != null) {
                            json = json.getJSONObject("entry");
                            json = json.getJSONObject("media$thumbnail");
                            url = json.getString("url");
                        }
                    } catch (JSONException e) {
                        // No JSON
                    }
                }
            } catch (IOException e) {
                com.a.a.h.a(e);
            }
        }

        return url;
    }
}
