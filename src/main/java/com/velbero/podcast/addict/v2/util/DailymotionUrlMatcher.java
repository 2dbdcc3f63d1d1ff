package com.velbero.podcast.addict.v2.util;

import java.util.regex.Pattern;

public class DailymotionUrlMatcher {
	final private static Pattern videoUrlPattern = Pattern.compile("(http://|https://)(www\\.|m.|)dailymotion.com/(embed/|)video/");

	/**
	 * Lowercased first so scheme and host match in any case. find() matches anywhere in the
	 * string, and anything may follow "video/".
	 */
	public static boolean isDailymotionVideoUrl(String resourceUrl) {
		boolean found = false;
		if (resourceUrl != null) {
			resourceUrl = resourceUrl.toLowerCase();
			found = videoUrlPattern.matcher(resourceUrl).find();
		}
		return found;
	}

}
