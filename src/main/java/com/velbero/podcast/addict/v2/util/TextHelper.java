package com.velbero.podcast.addict.v2.util;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class used to handle text manipulation (html)
 * 
 */
public class TextHelper {
  
    /**
     * Convert a null String into an empty one.
     * 
     * @param original
     *            the original string, potentialy null
     * @return the original string if not null, or an empty string in case of null.
     */
    public static String nullToEmpty(String original) {
        return original == null ? "" : original;
    }

    /**
     * Join a list of string items into a single string using a separator between them
     * 
     * @param list
     *            list of string to join
     * @param separator
     *            the separator char
     * @return the joined string
     */
    public static String joinList(List<String> list, char separator) {
        // A null list gives "". Null items add nothing but keep their separators, so ["a", null,
        // "b"] with ',' gives "a,,b".
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                String current = list.get(i);
                if (current != null) {
                    sb.append(current);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Highlights the passed space separated words using bold colored font and limit the size of the text if needed.
     * 
     * @param original
     * @param wordsToHighlight
     * @param maxSize
     *            the text is cut at the first space after this size, 0 or less keeps it all
     * @return the highlighted text
     */
    public static Spanned highlightWords(String original, String wordsToHighlight, int maxSize) {
        Spanned result;
        if (!TextUtils.isEmpty(wordsToHighlight)) {
            // Words are split on single spaces, and each one is then used as a regular expression.
            String[] tokens = wordsToHighlight.split(" ");
            result = highlightTerms(original, Arrays.asList(tokens), maxSize);
        } else {
            result = Html.fromHtml(TextHelper.nullToEmpty(original));
        }

        return result;
    }

    /**
     * Highlights the passed list of terms using bold colored font and limit the size of the text if needed.
     * 
     * @param original
     * @param termsToHighlight
     * @param maxSize
     *            the text is cut at the first space after this size, 0 or less keeps it all
     * @return the highlighted text
     */
    public static Spanned highlightTerms(String original, Collection<String> termsToHighlight, int maxSize) {
        String result = TextHelper.nullToEmpty(original);
        if (termsToHighlight != null) {
            try {
                // Shortening the text at the first space after the max size if needed
                if (maxSize > 0) {
                    // Highlight the ellipsis when a term is found beyond the max size
                    boolean shortenIt = false;
                    // The flag is set by the first match that ends beyond maxSize, and scanning
                    // stops there.
                    for (String wordPattern : termsToHighlight) {
                        if (!shortenIt) {
                            wordPattern = "(?i)(" + wordPattern + ")";
                            Pattern stringPattern = Pattern.compile(wordPattern);
                            Matcher stringFinder = stringPattern.matcher(result);
                            while (stringFinder.find()) {
                                if (stringFinder.end() > maxSize) {
                                    shortenIt = true;
                                    break;
                                }
                            }
                        }
                    }

                    // Truncation runs before highlighting, so maxSize counts characters of the
                    // unmarked text.
                    result = truncate(result, maxSize, shortenIt);
                }

                // Terms match case-insensitively, and $1 keeps the matched text's own case.
                // Placeholder markers are inserted instead of tags so that later terms cannot
                // match inside tags added for earlier ones.
                for (String wordPattern : termsToHighlight) {
                    wordPattern = "(?i)(" + wordPattern + ")";
                    result = result.replaceAll(wordPattern, "#@<@#$1#@>@#");
                }

                // Postprocessing
                String highlightedStringPattern = "#@<@#";
                // This also converts the markers that truncate puts around a highlighted " [...]".
                result = result.replaceAll(highlightedStringPattern, "<font color=\"#fab01c\"><b>");
                highlightedStringPattern = "#@>@#";
                result = result.replaceAll(highlightedStringPattern, "</b></font>");

            } catch (Exception e) {
                result = TextHelper.nullToEmpty(original);
                if (maxSize > 0) {
                    result = truncate(result, maxSize, false);
                }
            }
        } else {
            if (maxSize > 0) {
                result = truncate(result, maxSize, false);
            }
        }

        // The result is parsed as HTML, so markup already in the text is rendered as well.
        return Html.fromHtml(result);
    }

    /**
     * Truncate the text at its first found space from the passed maximum length. 
     */
    public static String truncate(String text, int maxSize, boolean addReturnCharacter) {
        String result = text;
        // Cuts at the first space at or after maxSize. With no such space, the text is returned
        // whole. For example, "hello world" with maxSize 3 cuts at index 5, giving "hello [...]".
        if (!TextUtils.isEmpty(text) && text.length() > maxSize) {
            int cutLength = text.indexOf(" ", maxSize);
            if (cutLength != -1) {
                result = text.substring(0, cutLength);
                if (addReturnCharacter) {
                    // highlightTerms turns these markers into highlight tags.
                    result = result + "#@<@# [...]#@>@#";
                } else {
                    result += " [...]";
                }
            }
        }

        return result;
    }

    /**
     * Removes the required suffix from a String, repeatedly, if any
     * 
     * @param inputStr
     * @param suffix
     * @return the string without the suffix, or null if the input is empty
     */
    public static String removeSuffix(String inputStr, String suffix) {
        String result = null;
        if (TextUtils.isEmpty(inputStr)) {
            result = null;
        } else {
            int endIndex = inputStr.length();
            int suffixLength = suffix.length();
            // Strips repeatedly, so "abcxx" with "x" gives "abc" and "xx" gives "". An empty
            // suffix leaves the input unchanged.
            while (suffixLength > 0 && suffixLength <= endIndex) {
                String current = inputStr.substring(endIndex - suffixLength, endIndex);
                if (current.equals(suffix)) {
                    endIndex -= suffixLength;
                } else {
                    break;
                }
            }
            result = inputStr.substring(0, endIndex);
        }

        return result;
    }

}
