/*
 * Tests both home-screen widgets through Robolectric's widget manager. Each test creates a widget
 * and waits for the placeholder shown while no city or no weather is stored. It then writes city 0
 * with weather fetched from the server Device starts, and compares the widget's texts, icons, size
 * and click target with that JSON. The WidgetService shadow routes provider-wide updates to each
 * widget's view, so the views the workers build reach the View this test holds. Icons are compared
 * by the resource id each ImageView's drawable was created from.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;


import com.jalnenor.weather.activities.BaseApplication;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.providers.WeatheDaysWidget;
import com.jalnenor.weather.providers.WeatherTodayWidget;
import com.jalnenor.weather.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

/** The home-screen widgets, drawn by their workers from city 0 (J15, J16). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.WidgetService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)  // real text metrics, for the size checks
public class WidgetTest {
    @Rule
    public final TestRule session = Device.session();
    private BaseApplication app;
    private ShadowAppWidgetManager widgets;

    /** The device's widget service: an update by provider reaches each of its widgets, on the home screen's thread. */
    @Implements(AppWidgetManager.class)
    public static class WidgetService extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Posts to the main looper so the update is applied on the main thread, whichever
            // thread the worker calls from. It then forwards to the overload taking widget ids,
            // which draws into each widget's view.
            new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
        }
    }

    @Before
    public void agreeToPrivacy() throws Exception {
        Device.startWeatherServer();
        app = (BaseApplication) Device.app();
        app.init();
        // The shadow creates widgets and hands back the View each one is drawn into.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void todayWidgetShowsCityZero() throws Exception {
        CityManagerTest.store(-1, "Local", null);  // city 0 as a denied location leaves it, with no weather
        // createWidget returns the new widget's id, and getViewFor gives the View the test reads.
        View widget = widgets.getViewFor(widgets.createWidget(WeatherTodayWidget.class, R.layout.layout_widget_today_weather));
        assertTrue(Device.settle());
        assertPlaceholder(widget);
        JSONObject weather = storeCityZero(widget), today = today(weather);
        // This widget shows low before high; the days widget below shows high before low.
        assertEquals(today.getInt("temp_low") + "°/" + today.getInt("temp_high") + "°",
                text(widget, R.id.tv_widgit_today_weather_temperature_range));
        assertTrue(fitsMinimumSize(widget, R.xml.weather_today_widget_info));
        assertOpensMain(widget);
    }

    @Test
    public void daysWidgetShowsCityZeroAndFiveDays() throws Exception {
        View widget = widgets.getViewFor(widgets.createWidget(WeatheDaysWidget.class, R.layout.layout_widget_days_weather));
        // The bottom container turns invisible once the worker has drawn the no-weather state;
        // only then is the placeholder checked.
        assertTrue(Device.waitFor(() -> widget.findViewById(R.id.ll_widgit_days_weather_bottom_container).getVisibility() == View.INVISIBLE));
        assertPlaceholder(widget);
        JSONObject weather = storeCityZero(widget), today = today(weather);
        assertEquals(today.getInt("temp_high") + "°/" + today.getInt("temp_low") + "°",
                text(widget, R.id.tv_widgit_today_weather_temperature_range));
        int[][] slots = {
                {R.id.tv_widgit_days_weather_date0, R.id.iv_widgit_days_weather_states0, R.id.tv_widgit_days_weather_temperature_range0},
                {R.id.tv_widgit_days_weather_date1, R.id.iv_widgit_days_weather_states1, R.id.tv_widgit_days_weather_temperature_range1},
                {R.id.tv_widgit_days_weather_date2, R.id.iv_widgit_days_weather_states2, R.id.tv_widgit_days_weather_temperature_range2},
                {R.id.tv_widgit_days_weather_date3, R.id.iv_widgit_days_weather_states3, R.id.tv_widgit_days_weather_temperature_range3},
                {R.id.tv_widgit_days_weather_date4, R.id.iv_widgit_days_weather_states4, R.id.tv_widgit_days_weather_temperature_range4}};
        JSONArray daily = weather.getJSONArray("daily");
        // Measuring at the minimum width comes before the line-count checks, so each date is
        // tested for a single line at that width.
        assertTrue(fitsMinimumSize(widget, R.xml.weather_days_widget_info));
        for (int i = 0; i < slots.length; i++) {
            assertEquals(1, ((TextView) widget.findViewById(slots[i][0])).getLineCount());
            JSONObject day = daily.getJSONObject(i);
            assertEquals(day.getString("predict_date"), text(widget, slots[i][0]));
            // The day's icon_day code names the drawable icon_<code>.
            assertEquals(icon(day.getInt("icon_day")), iconOf(widget, slots[i][1]));
            assertEquals(day.getInt("temp_high") + "°/" + day.getInt("temp_low") + "°", text(widget, slots[i][2]));
        }
        assertOpensMain(widget);
    }

    /** The placeholder, shown while no city is stored or city 0 has no weather. */
    private void assertPlaceholder(View widget) {
        // Waits for the not_update text, which the worker sets asynchronously; the other fields
        // are checked only after it appears.
        assertTrue(Device.waitFor(() -> text(widget, R.id.tv_widgit_today_weather_states).equals(app.getString(R.string.not_update))));
        assertEquals("-°", text(widget, R.id.tv_widgit_today_temperature));
        assertEquals(app.getString(R.string.current_location), text(widget, R.id.tv_widget_weather_location));
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.iv_widgit_today_weather_states).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.tv_widgit_today_weather_temperature_range).getVisibility());
    }

    /**
     * Stores the located city New York with the stand-in's weather as city 0 (in place of Local, if stored); the write
     * enqueues both workers. Returns the weather once the widget shows its current conditions.
     */
    private JSONObject storeCityZero(View widget) throws Exception {
        // A one-element array lets the anonymous callback hand the response out. On failure it
        // stores "{}", which ends the wait, and getString("data") then throws, failing the test.
        String[] data = new String[1];
        HttpUtils.postWeatherData(app, HttpUtils.generationUrl(System.currentTimeMillis(), 104001, null),
                new HttpUtils.HttpRequestCallback() {
                    @Override
                    public void onSuccess(String response) {
                        data[0] = response;
                    }

                    @Override
                    public void onFail(int errorCode, String msg) {
                        data[0] = "{}";
                    }
                });
        assertTrue(Device.waitFor(() -> data[0] != null));
        BvWeatherCity city = new BvWeatherCity();
        city.setCityIndex(104001);
        city.setCityName("New York");
        city.setLanguage("en");
        city.setJsonCityWeather(new JSONObject(data[0]).getString("data"));
        // With _id 1, the row is updated when one exists, such as Local in the today test;
        // otherwise it is inserted.
        city.set_id(1);
        if (BvProvider.updateWeatherCityRecord(app, city) == 0) {
            BvProvider.insertWeatherCityRecord(app, city);
        }
        JSONObject weather = new JSONObject(city.getJsonCityWeather()), current = weather.getJSONObject("current");
        // The temperature text is the sign that the stored weather was drawn; optInt gives 0 when
        // temp is missing.
        assertTrue(Device.waitFor(() -> text(widget, R.id.tv_widgit_today_temperature).equals(current.optInt("temp") + "°")));
        assertCurrent(widget, current);
        return weather;
    }

    private static JSONObject today(JSONObject weather) throws Exception {
        // The first ten characters of obs_time are its date. The loop has no bound: with no
        // matching daily entry, getJSONObject throws past the end of the array and the test fails.
        String date = weather.getJSONObject("current").getString("obs_time").substring(0, 10);
        JSONArray daily = weather.getJSONArray("daily");
        for (int i = 0; ; i++) {
            if (daily.getJSONObject(i).getString("predict_date").equals(date)) {
                return daily.getJSONObject(i);
            }
        }
    }

    private void assertCurrent(View widget, JSONObject current) throws Exception {
        assertEquals("New York", text(widget, R.id.tv_widget_weather_location));
        assertEquals(current.getString("weather"), text(widget, R.id.tv_widgit_today_weather_states));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.iv_widgit_today_weather_states).getVisibility());
        assertEquals(icon(current.getInt("icon")), iconOf(widget, R.id.iv_widgit_today_weather_states));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tv_widgit_today_weather_temperature_range).getVisibility());
    }

    /** Measured at its provider info's minimum width, the widget's content fits its minimum height. */
    private boolean fitsMinimumSize(View widget, int info) throws Exception {
        XmlResourceParser parser = app.getResources().getXml(info);
        // Skips to the first start tag, the provider info's root element, whose attributes hold
        // the minimum size.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        TypedArray min = app.getResources().obtainAttributes(Xml.asAttributeSet(parser),
                new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
        // Width is fixed at minWidth in pixels; a height spec of 0 is UNSPECIFIED, so the measured
        // height is the content's own.
        widget.measure(View.MeasureSpec.makeMeasureSpec(min.getDimensionPixelSize(0, 0), View.MeasureSpec.EXACTLY), 0);
        // A missing attribute reads as 0 pixels, which only an empty widget would fit.
        return widget.getMeasuredHeight() <= min.getDimensionPixelSize(1, 0);
    }

    private void assertOpensMain(View widget) {
        widget.findViewById(R.id.ll_widget_root).performClick();
        // The click must start MainActivity; the started intent is read from the application.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    private int icon(int code) {
        // getIdentifier returns 0 when no such drawable exists.
        return app.getResources().getIdentifier("icon_" + code, "drawable", app.getPackageName());
    }

    private static int iconOf(View widget, int id) {
        // The resource id the drawable was loaded from.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }
}
