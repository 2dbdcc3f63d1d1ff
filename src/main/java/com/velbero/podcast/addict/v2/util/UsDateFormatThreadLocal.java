/*
 * Gives each thread its own SimpleDateFormat that uses a fixed pattern and time zone.
 */
package com.velbero.podcast.addict.v2.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * US locale thread local for SimpleDateFormat.
 * See {@link DefaultLocaleDateFormatThreadLocal}.
 */
class UsDateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {

    private final String pattern;
    private final TimeZone timeZone;

    UsDateFormatThreadLocal(final String pattern, final TimeZone timeZone) {
        this.pattern = pattern;
        this.timeZone = timeZone;
    }

    @Override
    protected SimpleDateFormat initialValue() {
        // Runs on each thread's first get(), so no format instance is shared across threads.
        return createFormat();
    }

    protected SimpleDateFormat createFormat() {
        // Locale.US keeps month and weekday names English whatever the device locale is.
        final SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern, Locale.US);
        sDateFormat.setTimeZone(timeZone);
        return sDateFormat;
    }
}
