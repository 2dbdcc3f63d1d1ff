/*
 * Recognises Vimeo player embed URLs by searching a lower-cased copy for an http or https
 * player.vimeo.com/video/ prefix anywhere in the string. Null gives false.
 */
package com.velbero.podcast.addict.v2.util;

import java.util.regex.Pattern;

public class VimeoUtils {

    private static final Pattern VIMEO_URL_PATTERN = Pattern
            .compile("(http://|https://)(www\\.|m.|)player.vimeo.com/video/");

    public static boolean isVimeoUrl(String url) {
        boolean result = false;
        if (url != null) {
            String temp = url.toLowerCase();
            result = VIMEO_URL_PATTERN.matcher(temp).find();

        }
        return result;
    }
}
