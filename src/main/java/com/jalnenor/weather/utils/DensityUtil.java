/*
 * Pins an app's display density to the device's default density and its font scale to 1, in place
 * of any other values in effect. getDefaultDensityDpi reads the default from system properties
 * through reflection, and getDefaultDensity turns it into a scale factor. overrideDensityIfNeed
 * compares the current metrics against it, and setCustomDensity, attachBaseContext and
 * getResources apply the default only when that check reports a difference. The other methods
 * convert between dp and px, detect night mode, tablets and a PC-mode setting, and read the screen
 * width.
 */
package com.jalnenor.weather.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DensityUtil {
    private static final String TAG = "DensityUtil";

    public static int dip2px(Context ctx, float dp) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 16 dp at
        // density 2.75 gives 44.0 + 0.5, which casts to 44.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int px2dip(Context ctx, float px) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (px / metrics.density + 0.5f);
    }

    public static boolean isDarkTheme(Context context) {
        // Masks uiMode down to its night bits, so other UI mode flags do not affect the result.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean overrideDensityIfNeed(final DisplayMetrics metrics, Context context) {
        if (metrics == null) {
            TLog.i(TAG, "metrics is null =========>");
            return false;
        }

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // True when the live density differs from the default or the font scale is not exactly 1;
        // for example, density 3.0 against a default of 2.75 returns true.
        return metrics.density != getDefaultDensity() || configuration.fontScale != 1.0F;
    }

    private static boolean overrideDensityIfNeed(final DisplayMetrics metrics, Resources resources) {
        if (metrics == null) {
            TLog.i(TAG, "metrics is null =========>");
            return false;
        }

        Configuration configuration = resources.getConfiguration();
        return metrics.density != getDefaultDensity() || configuration.fontScale != 1.0F;
    }

    public static float getDefaultDensity() {
        // Divides the default dpi by 160 (DENSITY_DEFAULT) to get the scale factor, so 480 dpi
        // gives 3.0.
        return getDefaultDensityDpi() * 1.0f / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static int getDefaultDensityDpi() {
        // An empty result counts as unset, and a failed reflective lookup also returns empty; in
        // that case the ro property is read instead. Otherwise the qemu value is read again
        // through the helper that supplies a default. Either way 160 is the fallback, and a
        // non-numeric value makes parseInt throw NumberFormatException.
        String sysDensity = getSystemProperties("qemu.sf.lcd_density");
        if (sysDensity.isEmpty()) {
            sysDensity = getSystemPropertiesFromPlatform("ro.sf.lcd_density", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
        } else {
            sysDensity = getSystemPropertiesFromPlatform("qemu.sf.lcd_density", String.valueOf(DisplayMetrics.DENSITY_DEFAULT));
        }
        return Integer.parseInt(sysDensity);
    }

    public static String getSystemPropertiesFromPlatform(String key, String def) {
        String ret = def;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            Object[] values = {key};
            // The receiver argument is ignored because SystemProperties.get(String) is static.
            String value = (String) method.invoke(systemProperties, values);
            // fall back to the default when the property is not set
            if (value != null && !value.isEmpty()) {
                ret = value;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Any reflection failure is printed and swallowed, which leaves def as the result.
        return ret;
    }

    public static String getSystemProperties(String key) {
        String ret = "";
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("get", new Class[]{String.class});
            Object[] values = {key};
            // There is no caller-supplied default here: a failure leaves the empty string.
            ret = (String) method.invoke(systemProperties, values);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static void setCustomDensity(@NonNull Activity activity, @NonNull final Application application) {

        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // The check reads the application's metrics. When it passes, the DisplayMetrics objects of
        // both the application and the activity are overwritten in place.
        if (overrideDensityIfNeed(appDisplayMetrics, activity.getApplicationContext())) {

            TLog.i(TAG, "setCustomDensity: ");

            final float targetDensity = getDefaultDensity();
            // scaledDensity is set equal to density, which drops any font scaling for text sized
            // in sp.
            final float targetScaledDensity = getDefaultDensity();
            final int targetDensityDpi = getDefaultDensityDpi();


            appDisplayMetrics.density = targetDensity;
            appDisplayMetrics.scaledDensity = targetScaledDensity;
            appDisplayMetrics.densityDpi = targetDensityDpi;

            final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;
        }
    }

    public static Context attachBaseContext(@NonNull Context context) {
        if (overrideDensityIfNeed(context.getResources().getDisplayMetrics(), context)) {
            Configuration configuration = context.getResources().getConfiguration();
            configuration.densityDpi = getDefaultDensityDpi();
            configuration.fontScale = 1.0f;
            // Returns a new context built from the adjusted configuration; when no override is
            // needed, the original context is returned unchanged.
            return context.createConfigurationContext(configuration);
        }
        return context;
    }

    public static Resources getResources(@NonNull Context context, @NonNull Resources resources) {
        if (overrideDensityIfNeed(resources.getDisplayMetrics(), resources)) {
            Configuration configuration = resources.getConfiguration();
            configuration.densityDpi = getDefaultDensityDpi();
            configuration.fontScale = 1.0f;
            // Updates the given Resources in place and returns that same object.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }


        return resources;
    }

    public static boolean isPad(Context context) {
        Display display = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Width and height in inches are pixels divided by dpi. For example, 1080/400 and 2400/400
        // give 2.7 and 6.0, a diagonal of about 6.58, so the result is false.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        // 屏幕尺寸
        double screenInches = Math.sqrt(x + y);
        boolean isPad = screenInches >= 7.0;

        TLog.i(TAG, "isPad = " + isPad);
        return isPad;

    }

    public static boolean isTablet() {
        String sysProperties = getSystemProperties("ro.build.characteristics");
        // Comparing from the literal keeps a null property value from throwing.
        return "tablet".equals(sysProperties);
    }

    public static boolean isInPcMode(Context context) {
        // Any nonzero value of this global setting counts as PC mode, and a missing setting reads
        // as 0.
        return Settings.Global.getInt(context.getContentResolver(), "enable_bv_pc_mode", 0) != 0;
    }
}
