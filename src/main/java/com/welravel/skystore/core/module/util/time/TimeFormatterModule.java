/*
 * Creates one time formatter on first request and returns it on every later call. The synchronized
 * accessor keeps concurrent first calls from creating two.
 */
package com.welravel.skystore.core.module.util.time;

import com.welravel.skystore.core.util.time.AndroidTimeFormatter;
import com.welravel.skystore.core.util.time.TimeFormatter;

public class TimeFormatterModule {

    private static AndroidTimeFormatter androidTimeFormatter;

    public synchronized static TimeFormatter timeFormatter() {
        if (androidTimeFormatter == null) {
            androidTimeFormatter = new AndroidTimeFormatter();
        }
        return androidTimeFormatter;
    }
}
