package com.mivorio.dev888258.app1051148;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the feed tables store them: UTC, in a form that sorts as a string
 */
public final class DateFormatUtils {

    private static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatUtils() {
    }

    private static SimpleDateFormat timestampFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String formatTimestamp(final Date date) {
        return timestampFormat().format(date);
    }

    public static String currentTimestamp() {
        return formatTimestamp(new Date());
    }

    /**
     * @return the stored date, or null when the text is not one
     */
    public static Date parseTimestamp(final String timestamp) {
        if (timestamp == null) {
            return null;
        }
        try {
            return timestampFormat().parse(timestamp);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date as seen from now, such as "5 minutes ago"
     */
    public static String formatRelative(final Date date, final Date now) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
