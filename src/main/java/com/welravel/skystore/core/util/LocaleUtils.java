/*
 * Holds the fixed UK locale used across the app.
 */
package com.welravel.skystore.core.util;

import java.util.Locale;

public class LocaleUtils {
    public static final Locale APP_LOCALE = Locale.UK;
}
