/*
 * Formats byte sizes, durations and day boundaries for display, classifies an Episode as audio,
 * video or a hosted video service, and turns HTML into plain text, plus small string, stream and
 * list helpers. Media classification checks the download URL with EpisodeHelper's YouTube, Vimeo
 * and Dailymotion tests before any MIME type. It then falls back to FileTools to guess a MIME type
 * from a file name. Shared state is two number formats and a lazily loaded array of size-unit
 * names from app resources.
 */
package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.velbero.podcast.addict.v2.MediaType;
import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.R;
import com.velbero.podcast.addict.v2.helpers.EpisodeHelper;
import com.velbero.podcast.addict.v2.model.Episode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

public class MiscUtils {

    /**
     * Always two decimals, with the default locale's separator: 1.5 formats as "1.50".
     */
    private static final NumberFormat twoDecimalFormat = new DecimalFormat("0.00");
    /**
     * Groups thousands and keeps up to two decimals, dropping trailing zeros. With default-locale
     * symbols, 1.5 gives "1.5" and 1234.567 gives "1,234.57".
     */
    private static final transient DecimalFormat sizeFormat = new DecimalFormat("#,##0.##");

    public static final String[] AUDIO_EXTENSIONS = new String[]{"mp3", "ogg", "wma", "m4a"};
    public static final String[] VIDEO_EXTENSIONS = new String[]{"avi", "wmv", "divx", "mkv", "mov", "mp4"};

    public static String getLastPathSegment(String url) {
        String segment = "";

        if (!TextUtils.isEmpty(url)) {
            StringTokenizer segments = new StringTokenizer(url, "/");
            segment = "";
            StringBuilder path = new StringBuilder();

            while (segments.hasMoreTokens()) {
                segment = segments.nextToken();
                path.append(segment);
            }

            if (TextUtils.isEmpty(segment) || url.endsWith("/")) {
                segment = path.toString();
                if (TextUtils.isEmpty(segment)) {
                    segment = url;
                }
            }
        }

        return segment;
    }

    /**
     * Unit names are read from R.array.file_size_units on first use and cached. formatFileSize
     * uses index i for multiples of 1024 to the power i, so index 0 is used below 1024.
     */
    private static String[] fileSizeUnits = null;

    private static String getSizeUnit(int index) {
        String result = "";
        if (fileSizeUnits == null) {
            fileSizeUnits = PodcastAddictApplication.getInstance().getResources().getStringArray(R.array.file_size_units);
        }

        if (index >= 0 && index < fileSizeUnits.length) {
            result = fileSizeUnits[index];
        }
        return result;
    }

    /**
     * Format file size
     */
    public static String formatFileSize(long size) {
        String formatedSizeString = "";
        if (size == 0) {
            formatedSizeString = "0 " + getSizeUnit(0);
        } else if (size > 0) {
            // digitGroups is the whole power of 1024 below size. For 1536, log10(1536)/log10(1024)
            // ≈ 1.06 gives 1, and 1536/1024 = 1.5 prints as "1.5" plus unit 1. Negative sizes fall
            // through to "".
            int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
            formatedSizeString = sizeFormat.format(size / Math.pow(1024, digitGroups)) + " " + getSizeUnit(digitGroups);
        }

        return formatedSizeString;
    }

    /**
     * Format file size
     */
    public static String formatSizeOrUnavailable(Context context, long size) {
        String result;
        // A negative size is shown as the sdUnavailableWarning string, or as "???" without a
        // context.
        if (size < 0) {
            if (context != null) {
                result = context.getString(R.string.sdUnavailableWarning);
            } else {
                result = "???";
            }
        } else {
            result = MiscUtils.formatFileSize(size);
        }

        return result;
    }

    /**
     * A null episode gives UNINITIALIZED. Otherwise the result is a concrete type, or NONE when
     * neither the URL, the stored MIME type nor a MIME type guessed from a file name identifies
     * it.
     */
    public static MediaType getMediaType(Episode episode) {
        MediaType result = MediaType.UNINITIALIZED;

        if (episode != null) {
            boolean success = false;
            String url = episode.getDownloadUrl();
            // Hosted-video URLs are checked first, so they win over any stored MIME type.
            if (EpisodeHelper.isYoutubeUrl(url)) {
                result = MediaType.YOUTUBE;
                success = true;
            } else if (EpisodeHelper.isVimeoUrl(url)) {
                result = MediaType.VIMEO;
                success = true;
            } else if (EpisodeHelper.isDailymotionUrl(url)) {
                result = MediaType.DAILYMOTION;
                success = true;
            } else if (!TextUtils.isEmpty(episode.getMimeType())) {
                // The MIME type is lower-cased for the audio and video tests. The YOUTUBE
                // comparison below uses the stored value as is, so only an exact "YOUTUBE"
                // matches.
                final String mimeType = episode.getMimeType().toLowerCase(Locale.US);
                if (isAudioMimeType(mimeType)) {
                    result = MediaType.AUDIO;
                    success = true;
                } else if (isVideoMimeType(mimeType)) {
                    result = MediaType.VIDEO;
                    success = true;
                } else if (MediaType.YOUTUBE.name().equals(episode.getMimeType())) {
                    result = MediaType.YOUTUBE;
                    success = true;
                }
            }

            // The local file name is preferred over the download URL for guessing. A successful
            // guess also sets the episode's image URL through EpisodeHelper, which changes the
            // episode that was passed in.
            if (!success && (!TextUtils.isEmpty(url) || !TextUtils.isEmpty(episode.getLocalFileName()))) {
                String item = episode.getLocalFileName();
                if (TextUtils.isEmpty(item)) {
                    item = url;
                }

                String mimeType = FileTools.getMimeType(item);
                if (!TextUtils.isEmpty(mimeType)) {
                    if (isAudioMimeType(mimeType)) {
                        result = MediaType.AUDIO;
                        success = true;
                    } else if (isVideoMimeType(mimeType)) {
                        result = MediaType.VIDEO;
                        success = true;
                    }
                    if (success) {
                        EpisodeHelper.setEpisodeImageUrl(episode, mimeType);
                    }
                }
            }

            if (!success) {
                result = MediaType.NONE;
            }
        }

        return result;
    }

    public static boolean isAudioMimeType(String mimeType) {
        // These are case-sensitive substring tests. "audio/mpeg" and "audio/x-mp3" match, as does
        // exactly "application/ogg", but "Audio/MPEG" doesn't.
        return mimeType != null && (mimeType.contains("audio") || mimeType.equals("application/ogg") || mimeType.contains("mp3"));
    }

    public static boolean isVideoMimeType(String mimeType) {
        return mimeType != null && mimeType.contains("video");
    }

    public static String formatGigaOrMega(double sizeInBytes) {
        String result;
        // The switch to "Go" happens only above 1 GiB. 1,610,612,736 bytes gives "1.50Go", while
        // exactly 1,073,741,824 bytes gives "1024.00Mo".
        double gigaDouble = sizeInBytes / (1024 * 1024 * 1024.0);
        if (gigaDouble > 1.0) {
            result = twoDecimalFormat.format(gigaDouble) + "Go";
        } else {
            result = twoDecimalFormat.format(sizeInBytes / (1024 * 1024.0)) + "Mo";
        }
        return result;
    }

    public static String resolveSourceType(String type, String url) {
        String finalType = type;

        // A hosted-video URL replaces the given type with the MediaType name. For other URLs the
        // type is guessed from the URL only when none was given. An empty url returns type
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (EpisodeHelper.isYoutubeUrl(url)) {
                finalType = MediaType.YOUTUBE.name();
            } else if (EpisodeHelper.isVimeoUrl(url)) {
                finalType = MediaType.VIMEO.name();
            } else if (EpisodeHelper.isDailymotionUrl(url)) {
                finalType = MediaType.DAILYMOTION.name();
            } else {
                if (TextUtils.isEmpty(type)) {
                    finalType = FileTools.getMimeType(url);
                }
            }
        }

        return finalType;
    }

    public static String stripHtml(String html) {
        String result = "";
        if (!TextUtils.isEmpty(html)) {
            // Html.fromHtml turns markup and entities into text. Each character in the bracketed
            // class, such as no-break space, tab, CR and LF, becomes a space. Then runs of spaces
            // collapse to one and the ends are trimmed.
            result = Html.fromHtml(html).toString().replaceAll("[\\u00a0\\ufffc\\uf00a\t\r\n]", " ").trim().replaceAll(" +", " ").trim();
        }
        return result;
    }

    public static boolean isBlankHtml(String html) {
        // True for null or empty input, and for HTML with no visible text such as "<p>&nbsp;</p>".
        return TextUtils.isEmpty(stripHtml(html));
    }

    /**
     * Each ':'-separated field is multiplied by 60 once for every field after it. So "1:02:03"
     * gives 1*3600 + 2*60 + 3 = 3723, that is 3,723,000 ms, and "45" gives 45,000 ms. Empty input
     * or any non-numeric field returns -1.
     */
    public static long parseDurationToMillis(String audioDuration) {
        long duration = -1;
        try {
            // audioDuration format is Hh:MMm:SS
            if (!TextUtils.isEmpty(audioDuration)) {
                StringTokenizer tokenizer = new StringTokenizer(audioDuration, ":");

                if (tokenizer != null) {
                    int nbTokens = tokenizer.countTokens() - 1;
                    int currentNbTokens = nbTokens;
                    long hours = 0;
                    while (tokenizer.hasMoreElements()) {
                        String token = tokenizer.nextToken().trim();
                        int max = Integer.parseInt(token);
                        // if 01, we only want the 1
                        for (int i = 0; i < currentNbTokens; i++) {
                            max *= 60;
                        }
                        currentNbTokens--;
                        hours += max;
                    }
                    duration = hours * 1000;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return duration;
    }

    public static String formatDuration(long durationInSec, boolean showHours) {
        String result;
        if (durationInSec < 0) {
            result = "--:--";
        } else {
            StringBuilder formattedTime = new StringBuilder();
            // With showHours, 3725 s gives "01:02:05", and the hour field is left out when it is
            // zero. Without it, minutes are not capped, so 3725 s gives "62:05".
            if (showHours) {
                long hours = durationInSec / 3600;
                durationInSec = durationInSec % 3600;
                if (hours > 0) {
                    formattedTime.append(hours < 10 ? "0" : "").append(hours).append(":");
                }
            }

            long minutes = durationInSec / 60;
            long seconds = durationInSec % 60;
            formattedTime.append(minutes < 10 ? "0" : "").append(minutes).append(":");
            formattedTime.append(seconds < 10 ? "0" : "").append(seconds);
            result = formattedTime.toString();
        }
        return result;
    }

    /**
     * Returns local midnight today minus seven 24-hour days, in epoch milliseconds, using the
     * default time zone.
     */
    public static long getWeekAgoStartTime() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();

        return today.getTime() - (7 * DateUtils.DAY_IN_MILLIS);
    }

    public static long getTodayStartTime() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date today = cal.getTime();

        return today.getTime();
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        return regionMatchesIgnoreCase(string, prefix, true);
    }

    /**
     * Both null gives true, and exactly one null gives false. A prefix longer than the string
     * gives false without calling regionMatches, and an empty prefix matches any non-null string.
     */
    private static boolean regionMatchesIgnoreCase(String string, String substring, boolean ignoreCase) {
        boolean result = false;
        if (string != null && substring != null) {
            if (substring.length() <= string.length()) {
                result = string.regionMatches(ignoreCase, 0, substring, 0, substring.length());
            }
        } else if (string == null && substring == null) {
            result = true;
        }
        return result;
    }

    /**
     * Decodes as UTF-8 in 8192-char chunks until read returns -1. The stream is closed in finally
     * even when reading throws, and the IOException still reaches the caller. A null stream gives
     * "".
     */
    public static String readStreamAsString(InputStream in) throws IOException {
        String result = "";
        if (in != null) {
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
                char[] buffer = new char[8192];
                final StringBuilder finalResult = new StringBuilder();
                int nbRead;
                while ((nbRead = reader.read(buffer)) > -1) {
                    finalResult.append(buffer, 0, nbRead);
                }
                result = finalResult.toString();
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        return result;
    }

    public static String getDeviceLocale() {
        return Locale.getDefault().toString();
    }

    public static String getErrorMessage(Throwable t) {
        String result = "";
        if (t != null && t.getMessage() != null) {
            result = t.getMessage();
        }
        return result;
    }

    /**
     * Joins ANDROID_ID, Build.SERIAL and a fresh random UUID with '#', so every call returns a
     * different value. A null context gives "".
     */
    public static String getDeviceId(Context context) {
        StringBuilder result = new StringBuilder();
        if (context != null) {
            result.append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).append("#");
            result.append(Build.SERIAL).append("#");
            result.append(UUID.randomUUID().toString());
        }
        return result.toString();
    }

    /**
     * Matching uses Long.equals, so only Long elements of the same value match, and an Integer 5
     * in the list doesn't match 5L. Returns the first matching index, or -1.
     */
    public static int indexOfItem(List items, Long item) {
        int index = -1;
        if (items != null && item != null && !items.isEmpty()) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                if (item.equals(items.get(i))) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * A null list, a non-positive max, or a list of at most max items returns the input itself. A
     * longer list is cut to its first max items, and a subList view that isn't Serializable is
     * copied into an ArrayList.
     */
    public static List subListSerializable(List input, int max) {
        List result = input;
        if (input != null && max > 0 && input.size() > max) {
            result = input.subList(0, max);
            if (!(result instanceof Serializable)) {
                result = new ArrayList(result);
            }
        }
        return result;
    }

    public static String getStackTraceString() {
        String result = "";
        try {
            // The new Exception records the caller's stack at this point, with this method as the
            // top frame.
            result = Log.getStackTraceString(new Exception());
        } catch (Exception e) {
            com.a.a.h.a(e);
        }
        return result;
    }
}
