/*
 * Percent-encodes a URL string. Characters above 0xFF become their UTF-8 bytes, and unsafe
 * characters in the Latin-1 range become a single %XX. All other characters are copied, including
 * '%', so existing escapes stay intact.
 */
package com.velbero.podcast.addict.v2.util;

import java.nio.charset.Charset;

public class UrlEncoder {

    public static String encodeUrl(String uri) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < uri.length(); i++) {
            char inChar = uri.charAt(i);
            if (inChar > 0xFF) {
                // A surrogate pair is encoded as one code point, which gives a 4-byte UTF-8
                // sequence. A lone surrogate is encoded by itself.
                int end = (Character.isHighSurrogate(inChar) && i + 1 < uri.length()
                        && Character.isLowSurrogate(uri.charAt(i + 1))) ? i + 2 : i + 1;
                for (byte b : uri.substring(i, end).getBytes(Charset.forName("UTF-8"))) {
                    result.append('%');
                    // The mask turns a signed byte into 0–255. For example, byte -61 becomes 195,
                    // which gives "C3".
                    result.append(toHexDigit((b & 0xFF) / 16));
                    result.append(toHexDigit((b & 0xFF) % 16));
                }
                // The loop's i++ then moves past the low surrogate already consumed.
                i = end - 1;
            } else if (isUnsafeChar(inChar)) {
                result.append('%');
                result.append(toHexDigit(inChar / 16));
                result.append(toHexDigit(inChar % 16));
            } else {
                result.append(inChar);
            }
        }
        return result.toString();
    }

    /**
     * Maps 0–15 to '0'–'9' and 'A'–'F'.
     */
    private static char toHexDigit(int digit) {
        char result;
        if (digit < 10) {
            result = (char) ('0' + digit);
        } else {
            result = (char) ('A' + digit - 10);
        }
        return result;
    }
    /**
     * A character from 0x81 to 0xFF is written as one byte rather than as UTF-8, so 'é' (0xE9)
     * becomes %E9. A space becomes %20.
     */
    private static boolean isUnsafeChar(char c) {
        return (c > 0x80) || (c < 0) || (" {}|\\^[]`".indexOf(c) >= 0);
    }
}
