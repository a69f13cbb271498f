/*
 * Turns a byte count into a short label, such as "1.5 GB", using a single DecimalFormat shared by
 * all calls. The format is built once from the locale code in the priceFormat_localeCode resource.
 * Each call then re-applies a pattern to it before formatting.
 */
package com.welravel.skystore.core.util;

import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.module.MainAppModule;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class MemorySizeFormatter {

    private static DecimalFormat decimalFormat;

    static {
        Resources resources = MainAppModule.mainAppContext().getResources();
        String localeCode = resources.getString(R.string.priceFormat_localeCode);
        decimalFormat = (DecimalFormat) NumberFormat
            .getNumberInstance(new Locale(localeCode));
    }

    private static final String simplePattern = "#,##0";
    private static final String groupPattern = "#,##0.#";

    public static String formatSize(double size) {
        // The fraction is truncated before formatting, so 1023.9 is treated as 1023 bytes.
        return formatSize((long) size);
    }

    private static final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};

    public static String formatSize(long size) {
        // Picks the unit by the number of whole powers of 1024: 1610612736 gives log10 ≈ 9.207,
        // and 9.207 / 3.0103 ≈ 3.06, so the unit is GB. A size of 0 gives log10 = -Infinity, which
        // the max turns into 0, so the unit is B.
        int digitGroups = (int) (Math.max(0, Math.log10(size)) / Math.log10(1024));
        // Only GB and TB keep one decimal digit; B, KB and MB are rounded to whole numbers.
        decimalFormat.applyPattern(digitGroups > 2 ? groupPattern : simplePattern);
        double shordValue = size / Math.pow(1024, digitGroups);
        // Any comma in the formatted number is turned into a dot, so 1610612736 comes out as "1.5
        // GB".
        return decimalFormat.format(shordValue).replace(",", ".") + " " + units[digitGroups];
    }
}
