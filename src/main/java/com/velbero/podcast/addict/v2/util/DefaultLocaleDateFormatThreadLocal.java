package com.velbero.podcast.addict.v2.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * SimpleDateFormat is not a synchronized class and as such should only be
 * used by one thread.
 *
 * <p> This class gives each thread its own SimpleDateFormat using the
 * default locale.
 */
class DefaultLocaleDateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {

    private final String pattern;
    private final TimeZone timeZone;

    DefaultLocaleDateFormatThreadLocal(final String pattern, final TimeZone timeZone) {
        this.pattern = pattern;
        this.timeZone = timeZone;
    }

    /**
     * Each thread builds its own instance on its first get().
     */
    @Override
    protected SimpleDateFormat initialValue() {
        return createFormat();
    }

    /**
     * The default locale is read when a thread's instance is created. A thread keeps that locale
     * even if the default changes later.
     */
    protected SimpleDateFormat createFormat() {
        final SimpleDateFormat sDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        sDateFormat.setTimeZone(timeZone);
        return sDateFormat;
    }
}
