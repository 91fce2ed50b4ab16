/*
 * Logs through android.util.Log under a tag of the form "[BvWeather][mark]", joining all message
 * strings with no separator. d, i, w, v, e and throwable are gated by the compile-time DEBUG flag,
 * which is true, so they always log. The doubled-letter methods dd, ii, ww, vv and ee log only
 * when init has stored a context and the global setting setting_log_switch reads 1. Before init
 * they are silent.
 */
package com.jalnenor.weather.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class TLog {
    /**
     * DEBUG is a compile-time constant, so setting it to false lets the compiler drop every body
     * it gates.
     */
    private static final boolean DEBUG = true;
    private static String TAG = "[BvWeather]";
    private static final int STATE_OFF = 0;
    private static final int STATE_ON = 1;
    /**
     * Holds the application context taken in init, so keeping it in a static field does not hold
     * on to an activity; only isOpenLog reads it.
     */
    private static Context mContext;


    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }


    /**
     * Example: d("Net", "code=", "200") logs "code=200" under the tag "[BvWeather][Net]". A null
     * string is appended as "null".
     */
    public static void d(String mark, String... msg) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.d(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void i(String mark, String... msg) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.i(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void w(String mark, String... msg) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.w(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void v(String mark, String... msg) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.v(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void e(String mark, String... msg) {
        if (DEBUG) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.e(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void throwable(String mark, Exception exception) {
        if (DEBUG) {
            // The exception's own stack trace, with its causes.
            Log.e(TAG + "[" + mark + "]", Log.getStackTraceString(exception));
        }
    }


    /*** setting=1,会打出公共log, setting=0,则不打出公共log **/
    public static void dd(String mark, String... msg) {
        if (isOpenLog()) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.d(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void ii(String mark, String... msg) {
        if (isOpenLog()) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.i(TAG + "[" + mark + "]", buffer.toString());
        }
    }


    public static void ww(String mark, String... msg) {
        if (isOpenLog()) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.w(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void vv(String mark, String... msg) {
        if (isOpenLog()) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.v(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    public static void ee(String mark, String... msg) {
        if (isOpenLog()) {
            StringBuffer buffer = new StringBuffer();
            for (String str : msg) {
                buffer.append(str);
            }
            Log.e(TAG + "[" + mark + "]", buffer.toString());
        }
    }

    /**
     * Reads the setting again on every call, so changing it takes effect without a restart;
     * returns false until init has been called.
     */
    private static boolean isOpenLog() {
        boolean setting_log_switch = false;
        if (mContext == null) {
            return setting_log_switch;
        }
        setting_log_switch = getSettingBoolean(mContext.getApplicationContext(), "setting_log_switch");
        return setting_log_switch;
    }

    private static boolean getSettingBoolean(Context context, String key) {
        // A missing key yields STATE_OFF, so logging stays off unless the value is exactly 1; any
        // other value, such as 2, also means off.
        return Settings.Global.getInt(context.getContentResolver(), key, STATE_OFF) == STATE_ON;
    }

    private static String toMessage(String[] msg) {
        StringBuffer buffer = new StringBuffer();
        for (String str : msg) {
            buffer.append(str);
        }
        return buffer.toString();
    }
}
