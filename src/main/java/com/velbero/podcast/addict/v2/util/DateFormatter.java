package com.velbero.podcast.addict.v2.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date and time formatting and parsing
 */
public class DateFormatter {

    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * RFC 1123 date of the If-Modified-Since header, always in GMT and in English.
     */
    private static final UsDateFormatThreadLocal HTTP_DATE_FORMAT = new UsDateFormatThreadLocal("EEE, dd MMM yyyy HH:mm:ss 'GMT'", GMT);

    /**
     * RFC 822 date of the OPML head, in English and in the device time zone.
     */
    private static final UsDateFormatThreadLocal OPML_DATE_FORMAT = new UsDateFormatThreadLocal("EEE, dd MMM yyyy HH:mm:ss Z", TimeZone.getDefault());

    /**
     * Only ASCII digits, '-' and '_' so the result is safe in a file name.
     */
    private static final UsDateFormatThreadLocal FILE_NAME_DATE_FORMAT = new UsDateFormatThreadLocal("yyyy-MM-dd_HHmmss", TimeZone.getDefault());

    /**
     * RFC 822 dates as feeds write them, once the day name is cut off (see normalizeDate). Most
     * precise first, since a shorter pattern also matches the start of a longer date. The
     * two-digit year comes before "yyyy", which would read "15" as the year 15; "yy" reads a
     * four-digit year as it is.
     */
    private static final String[] RFC822_PATTERNS = {
            "d MMM yy HH:mm:ss z",
            "d MMM yyyy HH:mm:ss z",
            "d MMM yyyy HH:mm:ss Z",
            "d MMM yyyy HH:mm z",
            "d MMM yyyy HH:mm:ss",
            "d MMM yyyy HH:mm",
            "d MMM yyyy"};

    /**
     * ISO 8601 dates (Atom feeds, iTunes search results) and the ID3 date tag.
     */
    private static final String[] ISO_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyyMMdd'T'HHmmss",
            "yyyy-MM-dd"};

    private static final UsDateFormatThreadLocal[] US_PARSERS = new UsDateFormatThreadLocal[RFC822_PATTERNS.length + ISO_PATTERNS.length];

    /**
     * Month names in the device language, for feeds that write dates in their own language.
     */
    private static final DefaultLocaleDateFormatThreadLocal[] LOCAL_PARSERS = new DefaultLocaleDateFormatThreadLocal[RFC822_PATTERNS.length];

    static {
        int i = 0;
        for (String pattern : RFC822_PATTERNS) {
            LOCAL_PARSERS[i] = new DefaultLocaleDateFormatThreadLocal(pattern, TimeZone.getDefault());
            US_PARSERS[i++] = new UsDateFormatThreadLocal(pattern, TimeZone.getDefault());
        }
        for (String pattern : ISO_PATTERNS) {
            US_PARSERS[i++] = new UsDateFormatThreadLocal(pattern, TimeZone.getDefault());
        }
    }

    /**
     * Same as parseDate(date, -1).
     */
    public static long parseDate(String date) {
        return parseDate(date, -1L);
    }

    /**
     * Reads an RFC 822 date (English or device language month names, any or no day name) or an
     * ISO 8601 date and returns it in milliseconds. Null, empty or unreadable text gives
     * defaultValue.
     */
    public static long parseDate(String date, long defaultValue) {
        if (!TextUtils.isEmpty(date)) {
            String normalized = normalizeDate(date);
            for (UsDateFormatThreadLocal parser : US_PARSERS) {
                try {
                    return parser.get().parse(normalized).getTime();
                } catch (ParseException ignored) {
                }
            }
            for (DefaultLocaleDateFormatThreadLocal parser : LOCAL_PARSERS) {
                try {
                    return parser.get().parse(normalized).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        return defaultValue;
    }

    /**
     * Trims, collapses runs of white space and cuts off a leading day name ("Tue, 10 Mar 2015"
     * becomes "10 Mar 2015"). The RFC 822 zone "UT" becomes "UTC", which the parsers know.
     */
    private static String normalizeDate(String date) {
        String result = date.trim().replaceAll("\\s+", " ");
        int comma = result.indexOf(',');
        if (comma > 0 && Character.isLetter(result.charAt(0))) {
            result = result.substring(comma + 1).trim();
        }
        if (result.endsWith(" UT")) {
            result = result + "C";
        }
        return result;
    }

    public static String formatHttpDate(long timestamp) {
        return HTTP_DATE_FORMAT.get().format(new Date(timestamp));
    }

    public static String formatForOpml(Date date) {
        return OPML_DATE_FORMAT.get().format(date);
    }

    public static String formatForFileName(Date date) {
        return FILE_NAME_DATE_FORMAT.get().format(date);
    }

    /**
     * Short date in the user's date settings, e.g. "3/10/2015".
     */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Time of day in the user's 12/24 hour setting.
     */
    public static String formatTime(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public static String formatDateTime(Context context, Date date) {
        return formatDate(context, date) + " " + formatTime(context, date);
    }

    /**
     * Date relative to now, e.g. "2 days ago" or "5 minutes ago".
     */
    public static String formatRelative(Context context, long timestamp) {
        return DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A delay in milliseconds from now, e.g. "in 3 hours".
     */
    public static String formatDelay(Context context, long delay) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now + delay, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * A duration in milliseconds, as MiscUtils.formatDuration with hours: 3,723,000 gives
     * "01:02:03" and 125,000 gives "02:05".
     */
    public static String formatDuration(long durationInMs) {
        return MiscUtils.formatDuration(durationInMs / 1000, true);
    }

    /**
     * The day of the given timestamp, at the time of day given in milliseconds after midnight
     * (as AppPreferences stores the update time). 27,000,000 gives 07:30:00.000.
     */
    public static Calendar getCalendar(long timestamp, long timeOfDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, (int) (timeOfDay / DateUtils.HOUR_IN_MILLIS));
        calendar.set(Calendar.MINUTE, (int) ((timeOfDay % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
