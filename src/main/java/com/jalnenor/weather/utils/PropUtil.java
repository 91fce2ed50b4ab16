package com.jalnenor.weather.utils;

import android.text.TextUtils;

public class PropUtil {
    /**
     * Reads a system property through the hidden android.os.SystemProperties. Returns
     * defaultValue when the property is unset or empty, or when it can't be read.
     */
    public static String getProp(String key, String defaultValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            String value = (String) systemProperties.getMethod("get", String.class).invoke(null, key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
