/*
 * Parses money strings into BigDecimals with two decimal places and formats them behind a currency
 * symbol.
 */
package com.welravel.skystore.support.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CurrencyUtils {

    private static final int DEFAULT_PRECISION_SCALE = 2;

    public static String formatCurrency(String money, String currencySymbol) {
        BigDecimal asDecimal = currencyFromString(money);
        // String.format without a Locale uses the default locale, so the decimal separator follows
        // it.
        return String.format("%1$s%2$.2f", currencySymbol, asDecimal.doubleValue());
    }

    public static BigDecimal currencyFromString(String money) {
        // Half-even rounding sends "2.345" to 2.34 and "2.355" to 2.36; a string that is not a
        // number makes BigDecimal throw NumberFormatException.
        return new BigDecimal(money).setScale(DEFAULT_PRECISION_SCALE, RoundingMode.HALF_EVEN);
    }
}
