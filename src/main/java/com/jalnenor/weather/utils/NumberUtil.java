package com.jalnenor.weather.utils;

import java.util.Locale;

public class NumberUtil {
    /**
     * Rounds half up to the given number of decimals, e.g. (2, 0.3333) gives "0.33". The result
     * always uses '.', whatever the locale, so Float.parseFloat can read it back.
     */
    public static String keepDecimal(int digits, double value) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
