/*
 * Supplies a ViewPager with one inflated weather page per city record, filling each page from that
 * city's stored JSON weather string. instantiateItem picks the city and either shows a
 * placeholder, when the first city has no weather data, or hands the JSON to showMainWeather.
 * showMainWeather parses the current, daily and hourly sections and fills current conditions, the
 * hourly list, today's details, sun and moon times, the background and the daily chart.
 * mSelectIndex is shared state: instantiateItem sets it and the show methods read it for the city
 * name and today index, so it must be set before they run. setWeatherCityList and getItemPosition
 * decide which pages are rebuilt after a data change, and a scroll-view callback forwards update
 * requests to the registered main listener unless an update is flagged as running.
 */
package com.jalnenor.weather.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.jalnenor.weather.R;
import com.jalnenor.weather.activities.FifteenDaysDetailActivity;
import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeather;
import com.jalnenor.weather.bvinterface.IBvUpdateCurrentWeatherMain;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.entity.BvWeatherHourly;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.DateUtil;
import com.jalnenor.weather.utils.TLog;
import com.jalnenor.weather.utils.ToolsUtils;
import com.jalnenor.weather.utils.ViewUtils;
import com.jalnenor.weather.utils.WeatherInfoUtils;
import com.jalnenor.weather.views.BvLineChartView;
import com.jalnenor.weather.views.BvNestedScrollView;
import com.jalnenor.weather.views.BvSunMoonGraphics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages are not cached: each instantiateItem inflates a fresh layout and destroyItem removes it,
 * so everything a page shows comes from mWeatherCity at the time it is built.
 */
public class WeatherPageAdapter extends PagerAdapter {

    private static final String TAG = "WeatherPageAdapter";
    private Context mContext;
    /**
     * City records, one per page. Index 0 is treated as the located city, whose JSON may be null.
     * The whole list is replaced by setWeatherCityList and, in the location-failed path, by a
     * fresh database read.
     */
    private List<BvWeatherCity> mWeatherCity = new ArrayList<BvWeatherCity>();
    /**
     * Position of the page most recently instantiated, which is not necessarily the visible page,
     * since ViewPager also builds neighbouring pages. The show methods read it for the city name,
     * the today index and the location icon.
     */
    private int mSelectIndex;
    final String degree = "°";
    /**
     * Page position that getItemPosition reports as changed. At -1 it matches no page tag, so no
     * page is rebuilt by index until setWeatherCityList sets it.
     */
    private int mUpdateIndex = -1;
    /**
     * While true, callbacks from a page's scroll view are not forwarded to updateListener.
     */
    private boolean isUpdateing = false;
    /**
     * When true, getItemPosition returns POSITION_NONE for every page, so all of them are rebuilt.
     */
    private boolean mUpdateAll = false;
    private boolean mIsNeedWaitingAnmi = false;

    public WeatherPageAdapter(Context context, List<BvWeatherCity> weatherCity) {

        mContext = context;
        mWeatherCity = weatherCity;
    }


    @Override
    public int getCount() {
        // Page count follows the list size directly, so it changes as soon as a new list is
        // assigned.
        return mWeatherCity.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object returned by instantiateItem is its root view, so an identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TLog.i(TAG, "destroyItem: position = " + position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TLog.i(TAG, "instantiateItem: position = " + position);

        //使用viewPager必须调用view的填充方法
        View view = View.inflate(mContext, R.layout.layout_weather_display, null);
        // Gives the page's scroll view the shared listener, through which it can ask for a weather
        // update.
        BvNestedScrollView bvNestedScrollView = view.findViewById(R.id.bv_nested_scroll_view);

        if (bvNestedScrollView != null) {
            bvNestedScrollView.setOnBvNestedScrollVieTopGlow(listener);
        }
        // Any position past the end falls back to page 0. For example, position 3 with two cities
        // shows city 0.
        if (mWeatherCity.size() <= position) {
            position = 0;
        }

        // Must be set before the show methods below, because they read the city through
        // mSelectIndex and not through the position argument.
        mSelectIndex = position;

        // The tag holds the resolved position (0 after a fallback), and getItemPosition reads it
        // back to decide whether this page is rebuilt.
        view.setTag(position); //给页面添加ID标示
        TLog.i(TAG, "instantiateItem: position = " + position + " cityName = " + mWeatherCity.get(position).getCityName());
        // Only the first city gets the placeholder for missing JSON. For any other city, null JSON
        // goes to showMainWeather, which skips everything, and the inflated layout is left
        // unfilled.
        if (position == 0 && mWeatherCity.get(position).getJsonCityWeather() == null) {
            showWeatherLocationFailed(view);
        } else {
            showMainWeather(mWeatherCity.get(position).getJsonCityWeather(), view);
        }

        container.addView(view);
        return view;
    }


    /**
     * Shared by every page's scroll view. It forwards to the main listener only when no update is
     * flagged and a listener has been registered.
     */
    IBvUpdateCurrentWeather listener = new IBvUpdateCurrentWeather() {
        @Override
        public void updateCurrentWeather() {
            TLog.i(TAG, "updateCurrentWeather: isUpdateing = " + isUpdateing);
            if (!isUpdateing && updateListener != null) {
                updateListener.updateCurrentWeatherMain();
            }
        }
    };


    @Override
    public int getItemPosition(Object object) {

        // The cast assumes the tag set in instantiateItem, an Integer holding the page position.
        int postion = (int) ((View) object).getTag();
        TLog.i(TAG, "getItemPosition: postion = " + postion + "  mUpdateIndex = " + mUpdateIndex);
        // Example: after setWeatherCityList(list, 2, false), only the page tagged 2 returns
        // POSITION_NONE, so the ViewPager destroys and re-instantiates it, and every other page is
        // kept as built.
        if (mUpdateIndex == postion || mUpdateAll) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    /**
     * 设置天数数据源
     *
     * @param weatherCity    天数数据源
     * @param position       被更新的page
     * @param UpdateAll      是否更新全部
     */
    public void setWeatherCityList(List<BvWeatherCity> weatherCity, int position, boolean UpdateAll) {

        // The list reference is stored, not copied. mUpdateIndex and mUpdateAll stay set until the
        // next call, so any later getItemPosition query still uses them.
        mWeatherCity = weatherCity;
        TLog.i(TAG, "setWeatherCityList: index = " + position);
        mUpdateIndex = position;
        mUpdateAll = UpdateAll;
        TLog.i(TAG, "setWeatherCityList: mWeatherCity = " + mWeatherCity.size());
        // Makes the ViewPager call getItemPosition for each live page and rebuild those that
        // report POSITION_NONE.
        notifyDataSetChanged();
    }

    public void setupdatingStatus(boolean isRrefresh) {
        // The caller sets this flag to block forwarded update requests while a refresh runs and
        // clears it afterwards.
        isUpdateing = isRrefresh;
    }

    IBvUpdateCurrentWeatherMain updateListener;

    public void setOnUpdateListener(IBvUpdateCurrentWeatherMain listener) {

        // A null listener is ignored, so the previously registered one stays in place.
        if (listener != null) {
            updateListener = listener;
        }
    }

    public void setIsNeedWaitingAnim(boolean isWaiting) {

        // Read only by showWeatherLocationFailed, so it affects only placeholder pages built after
        // it is set.
        mIsNeedWaitingAnmi = isWaiting;
    }

    private boolean getIsNeedWaitingAnim() {

        return mIsNeedWaitingAnmi;
    }

    /**
     * Builds the placeholder page for the first city when it has no weather JSON: detail sections
     * are hidden, there is a dash for temperature and text for the location and not-updated state,
     * and the stored record is reset.
     */
    private void showWeatherLocationFailed(View view) {
        TLog.i(TAG, "showWeatherLocationFailed: mWeatherCity.get(0).getJsonCityWeather() = " + mWeatherCity.get(0).getJsonCityWeather());

        // Fixed arguments 1 and 0 pick the background through the same name lookup used for real
        // weather data.
        displayBackground(view, 1, 0);
        // Hides every detail section and the waiting view. The waiting view may be shown again
        // further down.
        setViewsVisibility(view, View.GONE, false);

        TextView textTMain = view.findViewById(R.id.tv_current_temp);
        TextView textCity = view.findViewById(R.id.tv_current_city);
        TextView textWeather = view.findViewById(R.id.tv_current_weather);
        ImageView iv_current_city = view.findViewById(R.id.iv_current_city);

        textTMain.setText("-");
        textCity.setText(mContext.getResources().getString(R.string.current_location));
        textWeather.setText(mContext.getResources().getString(R.string.not_update));
        // This method runs only when the position is 0, and mSelectIndex was just set to that
        // position, so the location icon is shown here.
        if (mSelectIndex == 0) {
            iv_current_city.setVisibility(View.VISIBLE);
        } else {
            iv_current_city.setVisibility(View.GONE);
        }

        // Resets the first record to the local placeholder, persists it, then reloads the whole
        // list from the database, replacing the list given through the constructor or
        // setWeatherCityList.
        if (mSelectIndex == 0) {
            BvWeatherCity bvWeatherCity = mWeatherCity.get(0);
            bvWeatherCity.setCityName("Local");
            bvWeatherCity.setCityIndex(-1);
            bvWeatherCity.setJsonCityWeather(null);
            //记录天气数据信息
            BvProvider.updateWeatherCityRecord(mContext, bvWeatherCity);
            mWeatherCity = BvProvider.getWeatherCityRecordListFromDB(mContext, null);
        }

        // The rotating waiting indicator appears only when the flag is set and the location
        // permission check passes. Otherwise the page stays static.
        if (getIsNeedWaitingAnim() && ToolsUtils.getLocationPermission(mContext)) {
            LinearLayout linearLayout = view.findViewById(R.id.view_waiting);
            ImageView iv_waiting = view.findViewById(R.id.iv_waiting);
            linearLayout.setVisibility(View.VISIBLE);
            ViewUtils.rotateAnim(iv_waiting, 2000);
        }
    }


    /**
     * Applies one visibility to all nine detail sections. The waiting view is shown only for
     * (GONE, true), hidden for (GONE, false) or VISIBLE, and left unchanged for INVISIBLE.
     */
    private void setViewsVisibility(View view, int visible, boolean isShow) {
        TLog.i(TAG, "setViewsVisibility: visibility = " + visible);
        RecyclerView listViewHourly = view.findViewById(R.id.listview_hourly_weather);
        HorizontalScrollView listViewDaily = view.findViewById(R.id.bv_daily_hor_scroll_view);
        TextView tv_more_days = view.findViewById(R.id.tv_daily_fifteen_more);
        TextView tv_today_detail = view.findViewById(R.id.tv_today_detail);
        TextView tv_sun_rise_and_down = view.findViewById(R.id.tv_sun_rise_and_down);
        LinearLayout view_moji_support = view.findViewById(R.id.view_moji_support);
        LinearLayout view_sun_moon = view.findViewById(R.id.view_sun_moon);
        LinearLayout view_today_detail = view.findViewById(R.id.view_today_detail);
        LinearLayout ll_real_feel = view.findViewById(R.id.ll_real_feel);
        LinearLayout view_waiting = view.findViewById(R.id.view_waiting);


        listViewHourly.setVisibility(visible);
        listViewDaily.setVisibility(visible);
        tv_more_days.setVisibility(visible);
        tv_today_detail.setVisibility(visible);
        tv_sun_rise_and_down.setVisibility(visible);
        view_moji_support.setVisibility(visible);
        view_sun_moon.setVisibility(visible);
        view_today_detail.setVisibility(visible);
        ll_real_feel.setVisibility(visible);
        if (visible == View.GONE) {
            if (isShow) {
                view_waiting.setVisibility(View.VISIBLE);
            } else {
                view_waiting.setVisibility(View.GONE);
            }
        } else if (visible == View.VISIBLE) {
            view_waiting.setVisibility(View.GONE);
        }
    }

    /**
     * 更改背景
     *
     * @param rootView    根布局
     * @param icon        天气代码
     * @param day         day为0时表示夜间
     */
    private void displayBackground(View rootView, int icon, int day) {
        // The drawable is found by name: the index from WeatherInfoUtils is appended to
        // "bg_weather_" and resolved to a resource id.
        String bgName = "bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(icon, day);
        TLog.i(TAG, "displayBackground: bgName = " + bgName);
        int weatherBgId = ViewUtils.getResourceIdByIdentifier(mContext, bgName);
        rootView.setBackgroundResource(weatherBgId);
    }

    /**
     * Same lookup as displayBackground, but it returns the id. The id is sent to the detail screen
     * as the "bgcolor" extra.
     */
    private int getWeatherBgIndex(int icon, int day) {
        String bgName = "bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(icon, day);
        return ViewUtils.getResourceIdByIdentifier(mContext, bgName);
    }

    /**
     * Expects JSON with "current", "daily" and "hourly" members. Sections are filled in this
     * order: current, hourly, today detail with sun and moon, background, daily chart. The first
     * JSONException ends the run, so sections after the failing one keep their layout defaults.
     */
    public void showMainWeather(String jsonCityWeather, View rootView) {

        if (jsonCityWeather != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonCityWeather);
                JSONObject currentInfo = jsonObject.getJSONObject("current");
                JSONArray dailyInfo = jsonObject.getJSONArray("daily");
                // Used as the index of today's entry in the daily array. The array needs at least
                // todayIndex + 2 entries, because tomorrow is read too, otherwise get throws
                // JSONException.
                int todayIndex = WeatherInfoUtils.getDailyTodayIndex(jsonCityWeather);
                TLog.i(TAG, "showMainWeather: todayIndex = " + todayIndex);
                if (dailyInfo != null) {
                    JSONObject jsonObjectCurrent = (JSONObject) dailyInfo.get(todayIndex);
                    showWeatherCurrent(currentInfo, jsonObjectCurrent.getInt("temp_low"), jsonObjectCurrent.getInt("temp_high"), rootView);
                }
                JSONArray hourlyInfo = jsonObject.getJSONArray("hourly");

                if (hourlyInfo != null) {
                    // The hourly list needs today's and tomorrow's daily entries, because it uses
                    // their sunrise and sunset times to place marker entries.
                    showWeatherHourly(hourlyInfo, (JSONObject) dailyInfo.get(todayIndex), (JSONObject) dailyInfo.get(todayIndex + 1), rootView);
                }

                JSONObject todayInfo = (JSONObject) dailyInfo.get(todayIndex);
                JSONObject tomorrowInfo = (JSONObject) dailyInfo.get(todayIndex + 1);
                JSONObject yesterday = null;
                // Yesterday's entry is read only when today is not the first element. With
                // todayIndex 0 it stays null.
                if (1 <= todayIndex) {
                    yesterday = (JSONObject) dailyInfo.get(todayIndex - 1);
                }
                if (currentInfo != null && todayInfo != null) {
                    showWeatherTodayDetail(currentInfo, todayInfo, rootView);
                    showSunMoonInfo(todayInfo, tomorrowInfo, yesterday, rootView);
                }

                int icon = currentInfo.getInt("weather_id");
                // The day value of the first hourly entry drives both the background and the
                // background id passed to the detail screen.
                JSONObject firstHourly = (JSONObject) hourlyInfo.get(0);
                int day = firstHourly.getInt("day");

                displayBackground(rootView, icon, day);

                if (dailyInfo != null) {
                    showWeatherDaily(dailyInfo, rootView, icon, day);
                }

            } catch (JSONException e) {
                // The exception is only printed, so a malformed document leaves a partly filled
                // page without telling the caller.
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses every daily entry into dailyList for the detail screen and keeps the first
     * countDailyShow entries in dailyListShow for the chart. For example, 15 entries with a count
     * of 7 give the chart indices 0 to 6, while the detail screen gets all 15.
     */
    private void showWeatherDaily(JSONArray dailyInfo, View rootView, int icon, int day) throws JSONException {
        List<BvWeatherDaily> dailyList = new ArrayList<>();
        List<BvWeatherDaily> dailyListShow = new ArrayList<>();
        int countDailyShow = mContext.getResources().getInteger(R.integer.daily_main_page_display_count);

        for (int i = 0; i < dailyInfo.length(); i++) {
            BvWeatherDaily bvWeatherDaily = new BvWeatherDaily();
            JSONObject jsonObject = (JSONObject) dailyInfo.get(i);
            //预测日期
            String preDateDay = jsonObject.getString("predict_date");
            bvWeatherDaily.setPredictDate(preDateDay);
            //code_day
            int iconDay = jsonObject.getInt("icon_day");
            bvWeatherDaily.setIconDay(iconDay);
            //code_night
            int iconNight = jsonObject.getInt("icon_night");
            bvWeatherDaily.setIconNight(iconNight);
            //high
            int tempHigh = jsonObject.getInt("temp_high");
            bvWeatherDaily.setTempHigh(tempHigh);
            //low
            int tempLow = jsonObject.getInt("temp_low");
            bvWeatherDaily.setTempLow(tempLow);
            //text_day
            String weatherDay = jsonObject.getString("weather_day");
            bvWeatherDaily.setWeatherDay(weatherDay);
            //text_night
            String weatherNight = jsonObject.getString("weather_night");
            bvWeatherDaily.setWeatherNight(weatherNight);

            // Adding at index i appends, because i always equals the current list size here.
            dailyList.add(i, bvWeatherDaily);
            if (i < countDailyShow) {
                dailyListShow.add(i, bvWeatherDaily);
            }

        }
        //设置Daily天气
        BvLineChartView bvLineChartView = rootView.findViewById(R.id.bv_daily_line_chart_view);
        // Recomputed from the city at mSelectIndex rather than from the parsed JSON. It equals the
        // value from showMainWeather as long as mSelectIndex still points at that city, which
        // holds within one instantiateItem call.
        int todayIndex = WeatherInfoUtils.getDailyTodayIndex(mWeatherCity.get(mSelectIndex).getJsonCityWeather());
        TLog.i(TAG, "showWeatherDaily: dailyList.seize = " + dailyList.size() + " todayIndex = " + todayIndex);
        bvLineChartView.setWeatherDailyList(dailyListShow, todayIndex);

        TextView textView = rootView.findViewById(R.id.tv_daily_fifteen_more);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing has to be
        // switched on again on the next line.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        // The detail screen gets this page's own days and today index.
        textView.setOnClickListener(v -> {
            // The lambda captures dailyList, icon, day and todayIndex when the page is built. A
            // click after a data change still sends the old values until the page is rebuilt.
            Intent intent = new Intent(mContext, FifteenDaysDetailActivity.class);
            Bundle bundle = new Bundle();
            // The cast relies on dailyList being an ArrayList, which implements Serializable.
            bundle.putSerializable("dailyList", (Serializable) dailyList);
            intent.putExtra("bgcolor", getWeatherBgIndex(icon, day));
            intent.putExtra("todayIndex", todayIndex);
            intent.putExtras(bundle);

            mContext.startActivity(intent);
        });
    }

    /**
     * Fills the today detail grid. Wind, UV, speed, humidity, pressure and visibility come from
     * the current object, and the precipitation chance comes from today's daily entry. Each value
     * is an integer joined to a unit string.
     */
    private void showWeatherTodayDetail(JSONObject currentObject, JSONObject todayObject, View rootView) throws JSONException {

        TextView tv_today_wind_dir_and_level = rootView.findViewById(R.id.tv_today_wind_dir_and_level);
        TextView tv_today_uvi_level = rootView.findViewById(R.id.tv_today_uvi_level);
        TextView tv_today_wind_speed = rootView.findViewById(R.id.tv_today_wind_speed);
        TextView tv_today_humidity = rootView.findViewById(R.id.tv_today_humidity);
        TextView tv_today_mslp = rootView.findViewById(R.id.tv_today_mslp);
        TextView tv_today_precipitation_probability = rootView.findViewById(R.id.tv_today_precipitation_probability);
        TextView tv_today_visibility = rootView.findViewById(R.id.tv_today_visibility);

        tv_today_wind_dir_and_level.setText(currentObject.getString("wind_dir") + currentObject.getInt("wind_level") + mContext.getResources().getString(R.string.wind_class));
        tv_today_uvi_level.setText(WeatherInfoUtils.getUviStrByLevel(mContext, currentObject.getInt("uvi")));
        tv_today_wind_speed.setText(currentObject.getInt("wspd") + mContext.getResources().getString(R.string.string_metre_second_unit));
        tv_today_humidity.setText(currentObject.getInt("humidity") + "%");
        tv_today_mslp.setText(currentObject.getInt("mslp") + mContext.getResources().getString(R.string.string_hpa));

        //降水概率
        int pop = todayObject.getInt("pop");
        tv_today_precipitation_probability.setText(pop + "%");
        //能见度
        int vis = currentObject.getInt("vis");
        // Values above 1000 are shown in kilometres using integer division, and all other values
        // in metres. For example, 1500 gives "1" with the kilometre unit, and exactly 1000 gives
        // "1000" with the metre unit.
        if (vis > 1000) {
            tv_today_visibility.setText(vis / 1000 + mContext.getResources().getString(R.string.kilometer));
        } else {
            tv_today_visibility.setText(vis + mContext.getResources().getString(R.string.meter));
        }
    }

    /**
     * 设置日出日落及月相
     *
     * @param todayInfo 今天天气信息
     */
    private void showSunMoonInfo(JSONObject todayInfo, JSONObject tomorrowInfo, JSONObject yesterdayInfo, View rootView) throws JSONException {

        // Fills the sunrise, sunset, moonrise and moonset labels and the moon phase from today's
        // entry only, then passes the same times to the sun and moon graphic.
        LinearLayout view_sun_moon = rootView.findViewById(R.id.view_sun_moon);
        TextView tv_sun_rise_time = rootView.findViewById(R.id.tv_sun_rise_time);
        TextView tv_sun_down_time = rootView.findViewById(R.id.tv_sun_down_time);
        TextView tv_moon_rise_time = rootView.findViewById(R.id.tv_moon_rise_time);
        TextView tv_moon_down_time = rootView.findViewById(R.id.tv_moon_down_time);
        BvSunMoonGraphics bvSunMoonGraphics = rootView.findViewById(R.id.view_sun_circle);
        FrameLayout view_sun_moon_more = rootView.findViewById(R.id.framelayout_graphics_draw);
        TextView tv_moon_phase = rootView.findViewById(R.id.tv_moon_phase);

        String moonPhase = todayInfo.getString("moon_phase");
        if (moonPhase != null) {
            tv_moon_phase.setText(moonPhase);
        }

        //日出时间
        String sunRise = todayInfo.getString("sun_rise");
        //日落时间
        String sunDown = todayInfo.getString("sun_down");
        tv_sun_rise_time.setText(WeatherInfoUtils.getTimeString(sunRise));
        tv_sun_down_time.setText(WeatherInfoUtils.getTimeString(sunDown));

        //月升时间
        String moonRise = todayInfo.getString("moon_rise");
        //月降时间
        String moonDown = todayInfo.getString("moon_down");
        tv_moon_rise_time.setText(WeatherInfoUtils.getTimeString(moonRise));
        tv_moon_down_time.setText(WeatherInfoUtils.getTimeString(moonDown));

        // The graphic gets the four formatted times plus the current clock time formatted by
        // DateUtil, so it reflects the moment the page was built.
        bvSunMoonGraphics.setTimes(WeatherInfoUtils.getTimeString(sunRise), WeatherInfoUtils.getTimeString(sunDown), WeatherInfoUtils.getTimeString(moonRise), WeatherInfoUtils.getTimeString(moonDown), DateUtil.longToStringFromHHmm(System.currentTimeMillis()));
    }

    /**
     * Fills the header. The icon drawable is resolved by the name "icon_" plus the icon id, and
     * the range reads high over low. For example, high 25 and low 18 give "25°/18°".
     */
    private void showWeatherCurrent(JSONObject info, int temp_low, int temp_high, View rootView) throws JSONException {

        TextView textTMain = rootView.findViewById(R.id.tv_current_temp);
        ImageView ivMainIcon = rootView.findViewById(R.id.iv_current_icon);
        TextView textCity = rootView.findViewById(R.id.tv_current_city);
        TextView textWeather = rootView.findViewById(R.id.tv_current_weather);
        TextView textTempRange = rootView.findViewById(R.id.tv_current_temp_range);
        TextView textrRealFeel = rootView.findViewById(R.id.tv_current_real_feel);
        TextView textrCurrentDegree = rootView.findViewById(R.id.tv_current_degree);
        ImageView iv_current_city = rootView.findViewById(R.id.iv_current_city);



        // The result is only logged and does not change what is shown.
        Boolean visible = ViewUtils.checkIsVisible(mContext, textTMain);
        TLog.i(TAG, "showSunMoonInfo: isVisible = " + visible);

        int tempCurrent = info.getInt("temp");
        textTMain.setText(tempCurrent + "");


        int iconID = info.getInt("icon");
        TLog.i(TAG, "showWeatherCurrent: iconID: " + iconID);
        String iconNameMain = "icon_" + iconID;
        ivMainIcon.setImageResource(ViewUtils.getResourceIdByIdentifier(mContext, iconNameMain));
        // The city name comes through mSelectIndex, so it matches this page only while that index
        // still holds the position set in instantiateItem.
        textCity.setText(mWeatherCity.get(mSelectIndex).getCityName());
        textWeather.setText(info.getString("weather"));
        String tempRange = temp_high + degree + "/" + temp_low + degree;
        TLog.i(TAG, "showWeatherDaily: tempHigh = " + temp_high);
        textTempRange.setText(tempRange);
        textrRealFeel.setText(" " + info.getInt("real_feel") + degree);
        // The location icon marks only the first city.
        if (mSelectIndex == 0) {
            iv_current_city.setVisibility(View.VISIBLE);
        } else {
            iv_current_city.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the hourly strip and inserts sunrise and sunset marker entries. For each event, the
     * loop keeps overwriting the index, so it ends at the last hourly entry whose time is at or
     * before that event. Which day's events are searched depends on where the first hourly time
     * falls relative to today's sunrise and sunset.
     */
    private void showWeatherHourly(JSONArray hourlyInfo, JSONObject currentSumMoon, JSONObject tomorrowSumMoon, View rootView) throws JSONException {
        long currentMill = WeatherInfoUtils.getDateTimeMillis(((JSONObject) hourlyInfo.get(0)).getString("predict_time"));
        //今天的日升
        long currentSunRiseT = WeatherInfoUtils.getDateTimeMillis(currentSumMoon.getString("sun_rise"));
        //明天的日升
        long tomorrowSunRiseT = WeatherInfoUtils.getDateTimeMillis(tomorrowSumMoon.getString("sun_rise"));

        long currentSunDownT = WeatherInfoUtils.getDateTimeMillis(currentSumMoon.getString("sun_down"));
        long tomorrowtSunDownT = WeatherInfoUtils.getDateTimeMillis(tomorrowSumMoon.getString("sun_down"));
        ArrayList<BvWeatherHourly> hourlyList = new ArrayList<>();

        int sunTimeIndex = -1;
        int sunDownTimeIndex = -1;
        for (int i = 0; i < hourlyInfo.length(); i++) {
            BvWeatherHourly bvWeatherHourly = new BvWeatherHourly();
            JSONObject jsonObject = (JSONObject) hourlyInfo.get(i);
            String preTime = jsonObject.getString("predict_time");
            preTime = WeatherInfoUtils.getTimeString(preTime);
            bvWeatherHourly.setHourlyPredictTime(preTime);

            //daily_icon
            String dailyIcon = "icon_" + jsonObject.getInt("icon");
            int imgID = ViewUtils.getResourceIdByIdentifier(mContext, dailyIcon);
            bvWeatherHourly.setHourlyIcon(imgID);

            //temp
            int temp = jsonObject.getInt("temp");
            bvWeatherHourly.setHourlyTemp(temp);

            hourlyList.add(i, bvWeatherHourly);

            long hourlMill = WeatherInfoUtils.getDateTimeMillis(jsonObject.getString("predict_time"));

            // The first hour is at or before today's sunrise, so the loop searches for today's
            // sunrise and today's sunset.
            if (currentMill <= currentSunRiseT) {    //判断在日出之前有没有数据
                if (hourlMill <= currentSunRiseT) {
                    sunTimeIndex = i;
                }
                if (hourlMill <= currentSunDownT) {
                    sunDownTimeIndex = i;
                }
            } else if (currentMill < currentSunDownT) {
                if (hourlMill <= tomorrowSunRiseT) {
                    sunTimeIndex = i;
                }
                if (hourlMill <= currentSunDownT) {
                    sunDownTimeIndex = i;
                }
            } else {
                // The first hour is at or after today's sunset, so both events are taken from
                // tomorrow.
                if (hourlMill <= tomorrowSunRiseT) {
                    sunTimeIndex = i;
                }
                if (hourlMill <= tomorrowtSunDownT) {
                    sunDownTimeIndex = i;
                }
            }
        }

        BvWeatherHourly sunRiseHourly = new BvWeatherHourly();
        sunRiseHourly.setHourlyIcon(R.drawable.icon_sun_rise);
        BvWeatherHourly sunDownHourly = new BvWeatherHourly();
        sunDownHourly.setHourlyIcon(R.drawable.icon_sun_down);

        TLog.i(TAG, "showWeatherHourly:  indexSunRise = " + sunTimeIndex + " indexSunDown = " + sunDownTimeIndex);
        // The sunrise index comes first, so sunrise is inserted first. Example: sunTimeIndex 5 and
        // sunDownTimeIndex 17 put sunrise at 6, which shifts the originals, so sunset goes to 19,
        // just after original entry 17, now at 18.
        if (sunTimeIndex >= 0 && sunTimeIndex < sunDownTimeIndex) {
            // Marker entries carry fixed values in the temperature field, 200 for sunrise and 300
            // for sunset, instead of a reading.
            sunRiseHourly.setHourlyTemp(200);
            // The labels use today's times when the first hour is before today's sunset, and
            // tomorrow's times otherwise.
            if (currentMill < currentSunDownT) {
                sunRiseHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentSumMoon.getString("sun_rise")));
                sunDownHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentSumMoon.getString("sun_down")));
            } else {
                sunRiseHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrowSumMoon.getString("sun_rise")));
                sunDownHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrowSumMoon.getString("sun_down")));
            }

            hourlyList.add(sunTimeIndex + 1, sunRiseHourly);
            sunDownHourly.setHourlyTemp(300);
            // The sunset marker is added only when sunDownTimeIndex + 1 is at most 26. For
            // example, index 25 inserts at 27, and index 26 skips the marker.
            if (sunDownTimeIndex + 1 <= 26) {  // 判断增加日落信息是否数组越界
                // the sunrise entry inserted above shifts the sunset position by one
                hourlyList.add(sunDownTimeIndex + 2, sunDownHourly);
            }

        } else if (sunDownTimeIndex >= 0 && sunDownTimeIndex < sunTimeIndex) {
            // Sunset comes before the next sunrise in the strip. Its label uses today's sunset,
            // and the sunrise label uses tomorrow's sunrise.
            sunDownHourly.setHourlyTemp(300);
            sunDownHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(currentSumMoon.getString("sun_down")));
            hourlyList.add(sunDownTimeIndex + 1, sunDownHourly);
            TLog.i(TAG, "showWeatherHourly: 22222222222");
            sunRiseHourly.setHourlyTemp(200);
            sunRiseHourly.setHourlyPredictTime(WeatherInfoUtils.getTimeString(tomorrowSumMoon.getString("sun_rise")));

            // Same limit as the sunset case: index 26 or more drops the sunrise marker.
            if (sunTimeIndex + 1 <= 26) {  // 判断增加日出信息是否数组越界
                // the sunset entry inserted above shifts the sunrise position by one
                hourlyList.add(sunTimeIndex + 2, sunRiseHourly);
            }
        }

        //设置小时预报
        RecyclerHourlyAdapter recyclerHourlyAdapter = new RecyclerHourlyAdapter(mContext, hourlyList);
        TLog.i(TAG, "showWeatherHourly: hourlyList = " + hourlyList.size());
        // A new horizontal layout manager and adapter are attached on every call, matching the
        // freshly inflated page view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView listViewHourly = rootView.findViewById(R.id.listview_hourly_weather);
        listViewHourly.setLayoutManager(layoutManager);
        listViewHourly.setAdapter(recyclerHourlyAdapter);
    }
}
