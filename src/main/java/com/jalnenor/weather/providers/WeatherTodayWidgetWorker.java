/*
 * Refreshes the single-day home-screen widget from the first city stored in the database, showing
 * its current temperature, weather text, icon and today's low/high range, and makes a tap open
 * MainActivity. doWork waits briefly, then calls updateWidget, which builds a RemoteViews, fills
 * it from the stored weather JSON or from placeholders when no city exists, and pushes it to every
 * WeatherTodayWidget instance.
 */
package com.jalnenor.weather.providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenor.weather.R;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.TimeUtil;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherTodayWidgetWorker extends Worker {

    private static final String TAG = "WeatherTodayWidgetWorker";
    /**
     * Suffix added to every temperature, so 23 becomes "23°".
     */
    private static final String degree = "°";
    private Context mContext;


    public WeatherTodayWidgetWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Half-second pause before the update; an interrupt is printed and the update
            // continues.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        TLog.i(TAG, "doWork->" + "start to updateWidget " + DateUtil.longToStringFromyyyyMMddHHmmss(System.currentTimeMillis()));

        updateWidget(getApplicationContext());
        return Result.success();
    }

    //display current weather to widget
    private void updateWidget(Context context) {
        TLog.i(TAG, "updateWidget:current date is " + TimeUtil.long2String(System.currentTimeMillis(), "HH:mm:ss"));

        // Built fresh on each run, so views left unset show their layout defaults after the push.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_today_weather);
        setRootViewClick(context, remoteViews);
        // Only the first city in the list is shown.
        ArrayList<BvWeatherCity> bvWeatherCities = BvProvider.getWeatherCityRecordListFromDB(mContext, null);
        // With no stored cities, the widget shows "-°", the not_update text and the
        // current_location label, and hides the icon and range.
        if (bvWeatherCities == null || bvWeatherCities.size() == 0) {
            remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, "-" + degree);
            remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.INVISIBLE);
            remoteViews.setTextViewText(R.id.tv_widget_weather_location, mContext.getResources().getString(R.string.current_location));
            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, mContext.getResources().getString(R.string.not_update));
            remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.INVISIBLE);
        } else {
            //display current location weather
            BvWeatherCity currentWeatherCity = bvWeatherCities.get(0);
            TLog.i(TAG, "current WeatherCity is " + currentWeatherCity.getCityName());
            if (currentWeatherCity != null) {
                String jsonCityWeather = currentWeatherCity.getJsonCityWeather();
                if (jsonCityWeather != null) {
                    try {
                        JSONObject locationWeather = new JSONObject(jsonCityWeather);
                        JSONObject currentWeather = locationWeather.getJSONObject("current");

                        //get daily
                        JSONArray daily = locationWeather.getJSONArray("daily");
                        // Today's position in "daily" is computed from the raw JSON string.
                        int todayIndex = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
                        if (daily != null) {
                            JSONObject todayDaily = (JSONObject) daily.get(todayIndex);
                            remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.VISIBLE);
                            // This widget puts the low first, so temp_low 19 and temp_high 28 give
                            // "19°/28°".
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_temperature_range, todayDaily.getInt("temp_low") + degree + "/" + todayDaily.getInt("temp_high") + degree);
                        }
                        // A missing "current" key makes getJSONObject throw earlier, so these
                        // lines run only when both "current" and "daily" parsed.
                        int jsonCurrentWeatherTemp = currentWeather.getInt("temp");
                        remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, jsonCurrentWeatherTemp + degree);
                        remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.VISIBLE);
                        // The icon drawable is resolved by name, so an icon code of 7 looks up
                        // "icon_7".
                        remoteViews.setImageViewResource(R.id.iv_widgit_today_weather_states, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + currentWeather.getInt("icon")));
                        remoteViews.setTextViewText(R.id.tv_widget_weather_location, currentWeatherCity.getCityName());
                        remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, currentWeather.getString("weather"));

                    } catch (Exception e) {
                        // Failures are only logged, and whatever views were set before the
                        // exception are still pushed below.
                        TLog.throwable(TAG, e);
                    }
                } else {
                    // With no JSON, nothing on the widget is changed, so the layout defaults are
                    // what gets pushed.
                    TLog.e(TAG, "updateWidget->jsonCityWeather is null");
                }
            }
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WeatherTodayWidget.class);
        // Updating by ComponentName replaces the views of every placed WeatherTodayWidget
        // instance.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }


    //set RemoteViews Click callback
    private void setRootViewClick(Context context, RemoteViews remoteViews) {
        Intent intentClick = new Intent();
        intentClick.setComponent(new ComponentName(context.getPackageName(), "com.jalnenor.weather.activities.MainActivity"));
        intentClick.setAction(Intent.ACTION_MAIN);
        intentClick.addCategory(Intent.CATEGORY_LAUNCHER);
        intentClick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code differs from the one used by the days widget, so each widget keeps its
        // own PendingIntent. FLAG_IMMUTABLE is added above Android R because API 31 requires a
        // mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 11166, intentClick, flag);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_root, pendingIntent);
    }
}
