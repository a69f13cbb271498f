/*
 * Converts Date values to and from second-precision timestamp strings fixed to UTC, and turns
 * minute or second counts into localized duration text. Two reusable SimpleDateFormat instances
 * hold the patterns: one has no zone offset and one has a numeric offset. The duration methods
 * split the count into parts and pass each part through getPluralTime. getPluralTime reads plural
 * unit words from resources that are obtained once from the app context.
 */
package com.welravel.skystore.core.util.time;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.util.LocaleUtils;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.support.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class AndroidTimeFormatter implements TimeFormatter {
    private final String TAG = AndroidTimeFormatter.class.getName();

    private final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private final String DATE_FORMAT_WITH_TIME_ZONE = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * The constructor sets this to UTC, so both format and getDate treat the zone-less text as
     * UTC.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, LocaleUtils.APP_LOCALE);
    private SimpleDateFormat simpleDateFormatWithTimeZone = new SimpleDateFormat(DATE_FORMAT_WITH_TIME_ZONE, LocaleUtils.APP_LOCALE);

    private static final String UTC = "UTC";
    public static final String GMT = "GMT";
    /**
     * Read once when the class loads, so the main app context must already exist before this class
     * is first used.
     */
    private static SkyResources resources = (SkyResources) MainAppModule.mainAppContext().getResources();

    public AndroidTimeFormatter() {
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone(UTC));
    }

    @Override
    public String formatDateWithTimeZone(Date date) {
        // The zone is set on each call, so the output always carries +0000 as its offset.
        simpleDateFormatWithTimeZone.setTimeZone(TimeZone.getTimeZone(UTC));
        return simpleDateFormatWithTimeZone.format(date);
    }

    @Override
    public String format(final Date date) {
        return simpleDateFormat.format(date);
    }

    /**
     * Formats the period of minutes into a human readable string
     */
    @Override
    public String formatFromMinutes(final int minutes) {
        return formatFromMinutes(minutes, "");
    }

    @Override
    public String formatFromMinutes(final int minutes, final String prefix) {
        int hours = minutes / 60;
        int mins = (minutes % 60);

        // Hours and minutes each get their own plural word, and the space is added only when both
        // parts are present. For example, 125 gives hours 2 and mins 5, so both parts appear. 120
        // gives only the hour part with no trailing space. Zero or negative input gives an empty
        // string.
        return hours > 0 ? getPluralTime(hours, R.string.hoursDurationPlural, prefix) + (mins > 0 ? " " : "")
                + getPluralTime(mins, R.string.minutesDurationPlural, prefix)
                : getPluralTime(mins, R.string.minutesDurationPlural, prefix);
    }

    private static String getPluralTime(final int number, final int key, final String prefix) {
        // Zero and negative parts are dropped, which is how formatFromMinutes leaves out a missing
        // hours or minutes part.
        if (number < 1)
            return "";

        // The prefix sits between the digits and the localized unit word, which is the plural form
        // chosen for that number.
        return number + prefix + resources.getLocalizedString(key, SkyLocalization.pluralArg(key, number));
    }

    /**
     * Formats the period of seconds into a human readable string
     */
    @Override
    public String formatFromSeconds(final int seconds) {
        return formatFromSeconds(seconds, "");
    }

    @Override
    public String formatFromSeconds(final int seconds, final String prefix) {
        // Above one minute the value is shown as whole minutes (150 seconds gives 2 minutes)
        // through the no-prefix overload. Exactly 60 still falls into the seconds branch.
        if (seconds > 60) {
            return formatFromMinutes(seconds / 60);
        } else if (seconds > 0) {
            return getPluralTime(seconds, R.string.secondsDurationPlural, prefix);
        } else {
            return "";
        }
    }

    @Override
    public String formattedCurrentTimeForAnalytics() {
        // A new formatter is created on each call and uses the device's default time zone. It
        // gives the weekday name in the app locale, then the hour and the minute, joined by
        // underscores.
        return new SimpleDateFormat("EEEE_HH_mm", LocaleUtils.APP_LOCALE).format(new Date());
    }

    @Override
    public Date getDateWithTimeZone(String simpleDate) {
        try {
            // The pattern's Z field reads the offset from the text, such as +0100. A string
            // without an offset fails to parse, is logged, and yields null.
            return simpleDateFormatWithTimeZone.parse(simpleDate);
        } catch (ParseException e) {
            Log.e(TAG, "getDate formatting failed", e);
            return null;
        }
    }

    @Override
    public Date getDate(String simpleDate) {
        try {
            // The text is read as UTC. A string that does not match the pattern is logged and null
            // is returned, so callers must handle null.
            return simpleDateFormat.parse(simpleDate);
        } catch (ParseException e) {
            Log.e(TAG, "getDate formatting failed", e);
            return null;
        }
    }
}
