/*
 * Enables or disables one of this app's components through PackageManager, either from a class
 * name or from a ready ComponentName. The string overload builds the name and hands it to the
 * ComponentName overload.
 */
package com.jalnenor.weather.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtil {
    private static final String TAG = "ComponentUtil";

    public static void setComponentAvailable(Context context, String className, boolean enable) {
        TLog.d(TAG, "setComponentAvailable(className=" + className + ", enable=" + enable + ")");

        if (className == null) {
            return;
        }

        ComponentName componentName = new ComponentName(context.getPackageName(), className);

        setComponentAvailable(context, componentName, enable);
    }

    public static void setComponentAvailable(Context context, ComponentName componentName, boolean enable) {
        TLog.d(TAG, "setComponentAvailable(component=" + componentName + ", enable=" + enable + ")");

        if (componentName == null) {
            return;
        }

        // true maps to ENABLED and false to DISABLED, never back to the manifest default;
        // DONT_KILL_APP keeps the running process alive while the setting changes.
        context.getPackageManager().setComponentEnabledSetting(componentName, enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP | PackageManager.SYNCHRONOUS);
    }
}
