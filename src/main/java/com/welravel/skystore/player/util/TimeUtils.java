/*
 * Formats durations either as zero-padded "HH:MM:SS" text or as a plain "N mins" label.
 */
package com.welravel.skystore.player.util;

public class TimeUtils {

    /**
     * Example: 3725000 ms gives 3725 s and 62 min, so 1 h, 2 min and 5 s, giving "01:02:05"; hours
     * are not capped at 99.
     */
    public static String formatMovieDurationAsString(int millis) {
        int totalSecs = millis / 1000;
        int totalMins = totalSecs / 60;
        int hours = totalMins / 60;
        int minutes = totalMins - (hours * 60);
        int seconds = totalSecs - (totalMins * 60);

        String hrsString = zeroPad(hours);
        String minsString = zeroPad(minutes);
        String secsString = zeroPad(seconds);

        return hrsString + ":" + minsString + ":" + secsString;
    }

    public static String formatMovieDurationMinsAsString(int mins) {
        return mins + " mins";
    }

    public static String zeroPad(int number) {
        return (number <= 9 ? "0" : "") + number;
    }
}
