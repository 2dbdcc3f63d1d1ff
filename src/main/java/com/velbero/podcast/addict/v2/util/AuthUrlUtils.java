/*
 * Detects feed URLs that carry user:password@ credentials and percent-encodes the user name and
 * password with Uri.encode, so characters such as '@' inside them become escapes. Both methods
 * share one regular expression.
 */
package com.velbero.podcast.addict.v2.util;

import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthUrlUtils {

    private final static Pattern CREDENTIALS_URL_PATTERN = Pattern.compile("(http|https)://(.+):(.+)@(.+)");

    public static String encodeUrlCredentials(String url) {
        String result = url;
        if (url != null) {
            try {
                Matcher matcher = CREDENTIALS_URL_PATTERN.matcher(url);
                if (matcher.find()) {
                    String protocol = url.substring(matcher.start(1), matcher.end(1));
                    String username = url.substring(matcher.start(2), matcher.end(2));
                    String password = url.substring(matcher.start(3), matcher.end(3));
                    String protocolHostEtc = url.substring(matcher.start(4), matcher.end(4));
                    result = new StringBuilder(protocol).append("://")
                            .append(Uri.encode(username)).append(":").append(Uri.encode(password)).append("@")
                            .append(protocolHostEtc).toString();
                }
            } catch (Exception e) {
                // On any failure the original url stays as the result.
                com.a.a.h.a(e);
                com.a.a.h.a(new Exception("Failed to normalize authenticated feed: " + url));
            }
        }

        return result;
    }

    public static boolean hasUrlCredentials(String url) {
        boolean result = false;
        if (url != null) {
            try {
                Matcher matcher = CREDENTIALS_URL_PATTERN.matcher(url);
                result = matcher.find();
            } catch (Exception e) {
                com.a.a.h.a(e);
            }
        }
        return result;
    }
}
