/*
 * Joins the two IMEI properties with a comma, or returns the literal "null" when both read as
 * "null".
 */
package com.jalnenor.weather.utils;

public class DeviceUtil {
    public static final String TAG = "DeviceUtil";

    /**
     * IMEI1
     */
    public static final String KEY_PERSIST_IMEI1 = "persist.radio.bv_imei1";
    /**
     * IMEI2
     */
    public static final String KEY_PERSIST_IMEI2 = "persist.radio.bv_imei2";

    /**
     * 没有默认值
     */
    private static final String DEFAULT_VALUE_NULL = "null";

    public static String getImeiString() {
        StringBuilder imeiList = new StringBuilder();
        String imei1 = PropUtil.getProp(KEY_PERSIST_IMEI1, DEFAULT_VALUE_NULL);
        String imei2 = PropUtil.getProp(KEY_PERSIST_IMEI2, DEFAULT_VALUE_NULL);
        TLog.i(TAG, "get imei string, imei1:" + imei1 + " imei2:" + imei2);

        // The single "null" is returned only when both values are "null". If just one is "null",
        // it stays in the output, as in "A,null".
        if (DEFAULT_VALUE_NULL.equals(imei1) && DEFAULT_VALUE_NULL.equals(imei2)) {
            imeiList.append(DEFAULT_VALUE_NULL);
            TLog.i(TAG, "get device serial no, DeviceSN:" + DEFAULT_VALUE_NULL);
            return imeiList.toString();
        }

        imeiList.append(imei1);
        // Skips the separator when imei2 already begins with a comma, so "A" and ",B" join as
        // "A,B" rather than "A,,B".
        if (!imei2.startsWith(",")) {
            imeiList.append(",");
        }
        imeiList.append(imei2);
        return imeiList.toString();
    }
}
