package com.velbero.podcast.addict.v2.util;

import org.json.JSONObject;

/**
 * Tools to help manipulate JSON objects
 */
public class JsonUtils {

	/**
	 * Read a json string without any exception
	 */
	public static String getJsonString(JSONObject json, String key) {
		String result = "";
		if (json != null) {
			try {
				result = TextHelper.nullToEmpty(json.getString(key)).trim();
				// A JSON null reads as the text "null" and is mapped to "" like a missing key or
				// any read error.
				if ("null".equals(result)) {
					result = "";
				}
			} catch (Exception e) {
				;
			}
		}
		return result;
	}
}
