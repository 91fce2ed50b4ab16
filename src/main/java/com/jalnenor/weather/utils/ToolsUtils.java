/*
 * Two small checks: whether the fine-location permission is granted, and whether the default
 * locale lays text out right-to-left.
 */
package com.jalnenor.weather.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.Locale;

public class ToolsUtils {

    public static boolean getLocationPermission(Context context) {
        //是否有权限，
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reads Locale.getDefault() on each call, so the result follows a locale change.
     */
    public static boolean isRtl(){
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

}
