package com.welravel.skystore.core.util.time;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Class to calculate the difference in dates
 */
public class DateDiffUtil {

    /**
     * Gets the time difference in dates
     * @return long value of the difference. In case the second date is before the first, the value will be negative.
     */
    public static long getDateDiff(Date firstDate, Date secondDate, TimeUnit timeUnit) {
        // Positive when secondDate is later.
        long diffInMilliSeconds = secondDate.getTime() - firstDate.getTime();
        // convert truncates toward zero, so 90 minutes in HOURS gives 1 and -90 minutes gives -1.
        return timeUnit.convert(diffInMilliSeconds, TimeUnit.MILLISECONDS);
    }
}
