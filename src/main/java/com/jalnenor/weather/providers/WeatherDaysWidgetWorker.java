/*
 * Shows the current weather and a five-day forecast on the home-screen widget for the first city
 * stored in the database, and makes a tap on the widget open MainActivity. doWork waits briefly,
 * then calls updateWidget, which builds a RemoteViews, attaches the click intent, and fills it
 * from the city's stored weather JSON. The "current" object gives today's temperature, text and
 * icon, and the "daily" array gives today's range and the forecast rows. When there is no city or
 * no JSON, setRemoteViewFailed puts placeholders in instead. Either way, the result is pushed to
 * every WeatheDaysWidget instance at the end.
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
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.TimeUtil;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherDaysWidgetWorker extends Worker {

    private static final String TAG = "WeatherDaysWidgetWorker";
    /**
     * Suffix added to every temperature shown, so 23 becomes "23°".
     */
    private static final String degree = "°";
    /**
     * Context from the constructor, used for the database read and for resource lookups;
     * updateWidget also receives getApplicationContext() for building the views.
     */
    private Context mContext;


    public WeatherDaysWidgetWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * Returns success once updateWidget returns, including when placeholders were shown; only an
     * exception thrown outside the JSON try block escapes.
     */
    @NonNull
    @Override
    public Result doWork() {
        try {
            // Waits half a second before reading the database; an interrupt is only printed and
            // the update still runs.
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

        // Each run builds a new RemoteViews from the layout, so any view not set in this run shows
        // its layout default after updateAppWidget.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_widget_days_weather);
        // The click handler is attached before any branching, so it is present on both the success
        // path and the placeholder path.
        setRootViewClick(context, remoteViews);

        // Only index 0 of the returned list is used, as the current-location city.
        ArrayList<BvWeatherCity> bvWeatherCities = BvProvider.getWeatherCityRecordListFromDB(mContext, null);
        if (bvWeatherCities == null || bvWeatherCities.size() == 0) {
            TLog.e(TAG, "updateWidget:bvWeatherCities date is null or size is 0");
            setRemoteViewFailed(remoteViews);
        } else {
            //display current location weather
            BvWeatherCity currentWeatherCity = bvWeatherCities.get(0);
            if (currentWeatherCity != null) {
                TLog.i(TAG, "current WeatherCity is " + currentWeatherCity.getCityName());
                // The city name is set before parsing, so it stays visible even if the JSON parse
                // below fails.
                remoteViews.setTextViewText(R.id.tv_widget_weather_location, currentWeatherCity.getCityName());
                String jsonCityWeather = currentWeatherCity.getJsonCityWeather();
                if (jsonCityWeather != null) {
                    try {
                        // org.json getJSONObject and getJSONArray throw when a key is missing, and
                        // any such exception jumps to the catch, which skips the remaining view
                        // updates.
                        JSONObject locationWeather = new JSONObject(jsonCityWeather);
                        JSONObject currentWeather = locationWeather.getJSONObject("current");
                        if (currentWeather != null) {
                            int jsonCurrentWeatherTemp = currentWeather.getInt("temp");
                            // A "temp" of 23 is shown as "23°".
                            remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, jsonCurrentWeatherTemp + degree);
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, currentWeather.getString("weather"));
                            remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states,View.VISIBLE);
                            // The icon drawable is looked up by name, so an icon code of 7
                            // resolves the resource named "icon_7".
                            remoteViews.setImageViewResource(R.id.iv_widgit_today_weather_states, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + currentWeather.getInt("icon")));

                        }
                        JSONArray daily = locationWeather.getJSONArray("daily");
                        // The index of today's entry in "daily" comes from the raw JSON string,
                        // not from the parsed array.
                        int todayIndex = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
                        if (daily != null) {
                            remoteViews.setViewVisibility(R.id.ll_widgit_days_weather_bottom_container,View.VISIBLE);
                            JSONObject todayDaily = (JSONObject) daily.get(todayIndex);
                            remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.VISIBLE);
                            // Today's range is shown high first, so temp_high 28 and temp_low 19
                            // give "28°/19°".
                            remoteViews.setTextViewText(R.id.tv_widgit_today_weather_temperature_range, todayDaily.getInt("temp_high") + degree + "/" + todayDaily.getInt("temp_low") + degree);

                            ArrayList<BvWeatherDaily> list = new ArrayList<>();
                            List<BvWeatherDaily> listDaily = new ArrayList<>();

                            // The number of days copied into listDaily comes from an integer
                            // resource, while the five rows below always read indexes 0 to 4.
                            int daily_widget_display_count = mContext.getResources().getInteger(R.integer.daily_widget_display_count);
                            //json to BvWeatherDaily
                            for (int i = 0; i < daily.length(); i++) {
                                BvWeatherDaily bvWeatherDaily = new BvWeatherDaily();
                                JSONObject jsonObject = (JSONObject) daily.get(i);
                                bvWeatherDaily.setPredictDate(jsonObject.getString("predict_date"));
                                bvWeatherDaily.setIconDay(jsonObject.getInt("icon_day"));
                                bvWeatherDaily.setIconNight(jsonObject.getInt("icon_night"));
                                bvWeatherDaily.setTempHigh(jsonObject.getInt("temp_high"));
                                bvWeatherDaily.setTempLow(jsonObject.getInt("temp_low"));
                                bvWeatherDaily.setWeatherDay(jsonObject.getString("weather_day"));
                                bvWeatherDaily.setWeatherNight(jsonObject.getString("weather_night"));
                                // Since i equals the current size, add(i, ...) appends, and list
                                // keeps every day in JSON order.
                                list.add(i, bvWeatherDaily);

                                // listDaily holds only the first daily_widget_display_count days,
                                // so with a count of 3 it has 3 entries.
                                if (i < daily_widget_display_count) {
                                    listDaily.add(i, bvWeatherDaily);
                                }
                            }

                            // Each forecast row reads listDaily from index 0, that is, from the
                            // first entry of the JSON array rather than from todayIndex. If
                            // listDaily has fewer than five entries, get throws, the catch logs
                            // it, and later rows keep their layout defaults.
                            BvWeatherDaily bvWeatherDaily0 = listDaily.get(0);
                            TLog.i(TAG, "updateWidget: bvWeatherDaily0 is " + bvWeatherDaily0);
                            // predict_date is parsed to milliseconds and then formatted again,
                            // which changes how the date is displayed.
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date0, DateUtil.longToStringFromyyyyMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily0.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states0, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + bvWeatherDaily0.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range0, bvWeatherDaily0.getTempHigh() + degree + "/" + bvWeatherDaily0.getTempLow() + degree);


                            BvWeatherDaily bvWeatherDaily1 = listDaily.get(1);
                            TLog.i(TAG, "updateWidget: bvWeatherDaily1 is " + bvWeatherDaily1);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date1, DateUtil.longToStringFromyyyyMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily1.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states1, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + bvWeatherDaily1.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range1, bvWeatherDaily1.getTempHigh() + degree + "/" + bvWeatherDaily1.getTempLow() + degree);


                            BvWeatherDaily bvWeatherDaily2 = listDaily.get(2);
                            TLog.i(TAG, "updateWidget: bvWeatherDaily2 is " + bvWeatherDaily2);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date2, DateUtil.longToStringFromyyyyMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily2.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states2, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + bvWeatherDaily2.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range2, bvWeatherDaily2.getTempHigh() + degree + "/" + bvWeatherDaily2.getTempLow() + degree);


                            BvWeatherDaily bvWeatherDaily3 = listDaily.get(3);
                            TLog.i(TAG, "updateWidget: bvWeatherDaily3 is " + bvWeatherDaily3);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date3, DateUtil.longToStringFromyyyyMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily3.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states3, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + bvWeatherDaily3.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range3, bvWeatherDaily3.getTempHigh() + degree + "/" + bvWeatherDaily3.getTempLow() + degree);


                            BvWeatherDaily bvWeatherDaily4 = listDaily.get(4);
                            TLog.i(TAG, "updateWidget: bvWeatherDaily4 is " + bvWeatherDaily4);
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_date4, DateUtil.longToStringFromyyyyMMDD(DateUtil.stringToLongFromYYYYMMDD(bvWeatherDaily4.getPredictDate())));
                            remoteViews.setImageViewResource(R.id.iv_widgit_days_weather_states4, ViewUtils.getResourceIdByIdentifier(mContext, "icon_" + bvWeatherDaily4.getIconDay()));
                            remoteViews.setTextViewText(R.id.tv_widgit_days_weather_temperature_range4, bvWeatherDaily4.getTempHigh() + degree + "/" + bvWeatherDaily4.getTempLow() + degree);
                        }

                    } catch (Exception e) {
                        // Parse or index failures are only logged; placeholders are not applied
                        // here, so views set before the failure are still pushed.
                        TLog.throwable(TAG, e);
                    }
                } else {
                    TLog.e(TAG, "updateWidget->jsonCityWeather is null");
                    // A city with no stored JSON shows the placeholder state.
                    setRemoteViewFailed(remoteViews);
                }
            } else {
                TLog.e(TAG, "updateWidget->currentWeatherCity is null");
                setRemoteViewFailed(remoteViews);
            }
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, WeatheDaysWidget.class);
        TLog.i(TAG, "updateWidget: updateAppWidget class is WeatheDaysWidget");
        // Updating by ComponentName replaces the views of every placed instance of
        // WeatheDaysWidget at once.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }

    /**
     * Puts the no-data state in place: a "-°" temperature, the not_update text, the generic
     * current_location label, and a hidden icon, range and forecast container. The success path
     * sets these three views back to VISIBLE, since they may be hidden from a previous failure.
     */
    private void setRemoteViewFailed(RemoteViews remoteViews) {
        remoteViews.setTextViewText(R.id.tv_widgit_today_temperature, "-" + degree);
        remoteViews.setViewVisibility(R.id.iv_widgit_today_weather_states, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.tv_widgit_today_weather_states, mContext.getResources().getString(R.string.not_update));
        remoteViews.setTextViewText(R.id.tv_widget_weather_location, mContext.getResources().getString(R.string.current_location));
        remoteViews.setViewVisibility(R.id.tv_widgit_today_weather_temperature_range, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.ll_widgit_days_weather_bottom_container,View.INVISIBLE);
    }

    //set RemoteViews Click callback
    private void setRootViewClick(Context context, RemoteViews remoteViews) {
        // An explicit launcher-style intent for MainActivity; CLEAR_TOP brings an existing
        // instance forward instead of stacking a new one above it.
        Intent intentClick = new Intent();
        intentClick.setComponent(new ComponentName(context.getPackageName(), "com.jalnenor.weather.activities.MainActivity"));
        intentClick.setAction(Intent.ACTION_MAIN);
        intentClick.addCategory(Intent.CATEGORY_LAUNCHER);
        intentClick.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Above Android R, the pending intent gets FLAG_IMMUTABLE, because a mutability flag is
        // required from API 31.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // The request code differs from the one used by the today widget, so the two widgets get
        // separate PendingIntents even though their intents are identical.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 11177, intentClick, flag);
        remoteViews.setOnClickPendingIntent(R.id.ll_widget_root, pendingIntent);
    }
}
