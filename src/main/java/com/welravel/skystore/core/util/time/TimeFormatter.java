/*
 * Declares date formatting, date parsing and duration-text formatting, implemented by
 * AndroidTimeFormatter.
 */
package com.welravel.skystore.core.util.time;

import java.util.Date;

public interface TimeFormatter {
    String formatDateWithTimeZone(Date date);
    String format(Date date);
    String formatFromMinutes(int durationMins);
    /**
     * The implementation inserts this string between the number and the unit word.
     */
    String formatFromMinutes(int durationMins, String suffix);
    String formatFromSeconds(int durationSecs);
    String formatFromSeconds(int durationSecs, String suffix);
    String formattedCurrentTimeForAnalytics();
    Date getDate(final String simpleDate);
    Date getDateWithTimeZone(final String simpleDate);
}
