/*
 * Application startup. It logs version details and, only when the privacy agreement is already
 * given, enables the content provider and the startup initializer. It also supplies a default
 * WorkManager configuration through Configuration.Provider.
 */
package com.jalnenor.weather.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.jalnenor.statement.DkAppVerUtil;
import com.jalnenor.weather.BuildConfig;
import com.jalnenor.weather.utils.ComponentUtil;
import com.jalnenor.weather.utils.PropUtil;
import com.jalnenor.weather.utils.TLog;

import org.trade.saturn.stark.privacy.PrivacyClient;

public class BaseApplication extends Application implements Configuration.Provider {
    private final static String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        DkAppVerUtil.setAppVer(this, "V2.0.7_20220611");
        TLog.i(TAG, "current weather blackview os version is :" + BuildConfig.blackview_build_number);

        float bvOSVersion = 0;
        try {
            // If the property read returns its fallback text, parseFloat throws, the exception is
            // logged and the version stays 0. The value is used only in the log line below.
            bvOSVersion = Float.parseFloat(PropUtil.getProp("ro.blackview.os_version", "null"));
        } catch (Exception e) {
            TLog.throwable(TAG, e);
        }

        TLog.i(TAG, "BV_OS_VERSION is " + bvOSVersion, " BuildConfig.DEBUG is " + BuildConfig.DEBUG);
        // Without agreement init is skipped, so both components keep whatever enabled state they
        // already had.
        if (PrivacyClient.isPrivacyAgreed(this)) {
            init();
        }
    }

    public void init() {
        Log.e("XYZ", "init");
        // Turns both components on and stores statementIsOk as true in the statement preferences.
        // apply writes that value asynchronously.
        ComponentUtil.setComponentAvailable(this, "com.jalnenor.weather.providers.BvWeatherContentProvider", true);
        ComponentUtil.setComponentAvailable(this, "androidx.startup.InitializationProvider", true);
        SharedPreferences preferences = getSharedPreferences("statement", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("statementIsOk", true);
        editor.apply();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // WorkManager reads this default configuration from the Application when it initializes.
        return new Configuration.Builder().build();
    }
}
