package com.velbero.podcast.addict.v2.util;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extracts the RSS feed url from an iTunes URL by looking up the
 * iTunes ID in the iTunes directory.
 */
public class ItunesFeedResolver {

	private final static String URL_ITUNES_LOOKUP = "https://itunes.apple.com/lookup?id=%s";
	private final static Pattern ITUNES_ID_PATTERN = Pattern.compile("/id[\\d]+");
	private final static Pattern ITUNES_ID_PATH_PATTERN = Pattern.compile("/id=?([\\d]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * If an iTunes URL, this will attempt to resolve the iTunes ID for the RSS
	 * feed and then do a lookup to resolve the feed URL. If an error occurs,
	 * this will return the input string.
	 */
	public static String resolveFeedUrl(final String url) {

		// The input URL is returned unchanged when it is not an iTunes URL or the lookup finds
		// nothing.
		String resolvedFeedUrl = url;

		if (isItunesUrl(url)) {
			final String itunesId = extractItunesId(url);
			final String feedUrl = lookupFeedUrl(itunesId);
			if (feedUrl != null) {
				resolvedFeedUrl = feedUrl;
			}
		}

		return resolvedFeedUrl;
	}

	/**
	 * Returns the rss feed url from the iTunes directory for the
	 * given itunes podcast id. If an error occurs, this will
	 * return null.
	 */
	public static String lookupFeedUrl(final String itunesId) {

		String feedUrl = null;

		if (!TextUtils.isEmpty(itunesId)) {

			String url = String.format(URL_ITUNES_LOOKUP, itunesId);

			String response = null;
			try {
				response = WebTools.postForm(url, (List) null);
				if (!TextUtils.isEmpty(response)) {
					JSONObject object = new JSONObject(response);
					// resultCount is cast to Integer, and only the first result's feedUrl is used.
					if ((object != null) && ((Integer) object.get("resultCount") > 0)) {
						JSONArray results = object.getJSONArray("results");
						if (results.length() >= 1) {
							JSONObject result = results.getJSONObject(0);
							feedUrl = result.getString("feedUrl");
						}
					}
				}

			} catch (final Exception e) {
				com.a.a.h.a(new Exception("Failed to extract podcasts from response: " + TextHelper.nullToEmpty(response), e));
			}
		}

		return feedUrl;
	}

	/**
	 * Return true iff the provided URL is an iTunes url.
	 */
	private static boolean isItunesUrl(final String url) {

		boolean isItuneUrl = false;

		if (!TextUtils.isEmpty(url)) {
			final String cleanUrl = url.toLowerCase(Locale.US);
			// Lowercased with Locale.US so the host match does not depend on the device locale.
			isItuneUrl = cleanUrl.contains("//itunes.apple.com/");
		}

		return isItuneUrl;
	}

	/**
	 * Attempts to extract an iTunes podcast ID from the iTunes URL.
	 */
	private static String extractItunesId(final String url) {

		String itunesId = null;

		// tokens are "id" followed by a variable length of numbers
		final Matcher matcher = ITUNES_ID_PATTERN.matcher(url);
		if (matcher.find()) {
			// Skips the three chars of "/id", so ".../id12345" gives "12345".
			final int start = matcher.start() + 3; // plus 3 for "/id"
			final int end = matcher.end();
			itunesId = url.substring(start, end);
		}

		// The second pattern runs only when the first found no ID.
		if (TextUtils.isEmpty(itunesId)) {

			final Matcher matcherPath = ITUNES_ID_PATH_PATTERN.matcher(url);
			if (matcherPath.find()) {
				final int start = matcherPath.start(1);
				final int end = matcherPath.end(1);
				itunesId = url.substring(start, end);
			}
		}

		return itunesId;
	}
}
