package com.jalnenor.weather.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String longToStringFromyyyyMMddHHmmss(long millis) {
        return TimeUtil.long2String(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String longToStringFromyyyyMMDD(long millis) {
        return TimeUtil.long2String(millis, "yyyy-MM-dd");
    }

    /**
     * Parses "yyyy-MM-dd" as local midnight of that day. Returns -1 when it can't be parsed.
     */
    public static long stringToLongFromYYYYMMDD(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * ASCII digits in any locale, since BvSunMoonGraphics parses the parts as numbers.
     */
    public static String longToStringFromHHmm(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
    }
}
