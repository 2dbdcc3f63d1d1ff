/*
 * Turns a SoundCloud page URL into the URL of its RSS feed. normalizeFeedUrl checks the URL
 * against the pattern, looks up its id through the SoundCloud resolve API, and builds a playlist
 * feed when the path holds "/sets/" or a user feed otherwise. Any failure, or an empty id, returns
 * the input URL unchanged.
 */
package com.velbero.podcast.addict.v2.util;

import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.a.a.h;

public class SoundcloudHelper {

    /**
     * Applied to the lowercased URL, so the scheme and host match in any letter case.
     */
    private static final Pattern soundcloudUrlPattern = Pattern.compile("(http://|https://)(www\\.|m.|)soundcloud.com/([^/]+).*");

    public static String normalizeFeedUrl(String url) {
        try {
            if (SoundcloudHelper.isSoundcloudUrl(url)) {
                String userId = SoundcloudHelper.resolveUserId(url);
                // resolveUserId returns an empty string on every failure, which skips the rewrite
                // and keeps the page URL.
                if (!TextUtils.isEmpty(userId)) {
                    boolean isPlaylist = url.contains("/sets/");
                    url = SoundcloudHelper.buildFeedUrl(userId, isPlaylist);
                }
            }
        } catch (Throwable e) {
            Log.e("SoundcloudHelper", "normalizeRSSFeedUrl(" + url + ")", e);
            h.a(new Exception("Failed to normalize Soundcloud url: " + url));
            h.a(e);
        }

        return url;
    }

    public static boolean isSoundcloudUrl(String url) {
        boolean ret = false;
        if (url != null) {
            String lowercaseUrl = url.toLowerCase();
            Matcher matcher = soundcloudUrlPattern.matcher(lowercaseUrl);
            // find() accepts a match that starts anywhere in the string, so a SoundCloud URL that
            // follows other text still counts.
            if (matcher.find()) {
                ret = true;
            }
        }

        return ret;
    }

    public static String buildFeedUrl(String userId, boolean playlist) {
        String baseUrl = playlist ? "http://feeds.soundcloud.com/playlists/soundcloud:playlists:%s/sounds.rss" : "http://feeds.soundcloud.com/users/soundcloud:users:%s/sounds.rss";
        // A null id gives an empty segment in the feed path rather than the text "null".
        return String.format(baseUrl, TextHelper.nullToEmpty(userId));
    }

    public static String resolveUserId(String url) {
        String userId = "";

        if (!TextUtils.isEmpty(url)) {
            try {
                // The page URL is encoded as UTF-8 so that it fits as a single query parameter of
                // the resolve call.
                String resolveApiUrl = String.format("http://api.soundcloud.com/resolve.json?url=%s&client_id=YOUR_SOUNDCLOUD_CLIENT_ID", URLEncoder.encode(url, "UTF-8"));
                String jsonResponse = WebTools.fetchText(resolveApiUrl, true);
                if (jsonResponse != null) {
                    JSONObject json = new JSONObject(jsonResponse);
                    if (json != null) {
                        try {
                            // org.json's getString also accepts a numeric id and returns its text.
                            userId = json.getString("id");
                        } catch (JSONException e) {
                            h.a(new Exception("[SoundcloudHelper] Failed to extract userId for userName: " + url + " => " + MiscUtils.getErrorMessage(e)));
                        }
                    }
                }
            } catch (Throwable e) {
                h.a(new Exception("[SoundcloudHelper] Failed to extract userId for userName: " + url + " => " + MiscUtils.getErrorMessage(e)));
            }
        }

        return userId;
    }
}
