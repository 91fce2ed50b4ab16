/*
 * Drives MainActivity under Robolectric with the geocoder shadow and the weather server Device
 * provides, checking locating, a city's page, refreshing, paging and the 15-day link. Before each
 * test, agreed() starts the server and stores the privacy agreement; start() then builds the
 * activity and keeps its controller so tests can pause, resume and finish it. State is read back
 * from the weather city table through BvProvider (cities(), set()) and from the pager's child
 * views, which page() finds by their position tag. Order matters: store() runs a first start so
 * city 0 exists before further cities are added, and several tests interleave swipes with looper
 * steps to land between a weather request and its answer.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenor.weather.activities.FifteenDaysDetailActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.entity.BvWeatherDaily;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.WeatherInfoUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The main screen: locating (J3), a city's page (J4), refreshing (J5), paging (J6) and the 15-day link (J7). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class MainScreenTest {
    @Rule
    public final TestRule session = Device.session();
    /**
     * Holds the activity last built by start(), so tests can pause, resume, stop and destroy it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void agreed() throws Exception {
        Device.startWeatherServer();
        // the agreement as BaseApplication.init stores it
        Device.app().getSharedPreferences("statement", 0).edit().putBoolean("statementIsOk", true).commit();
    }

    @Test
    public void locatedStartNamesCityZeroAndShowsItsWeather() {
        Device.placeAt("US", "New York", "New York");
        MainActivity main = start(new Intent());
        Device.fix(40.713, -74.006);
        // The stored weather and the page's city name are awaited together, because the table row
        // and the page update at different moments.
        assertTrue(Device.waitFor(() -> cities().get(0).getJsonCityWeather() != null
                && "New York".equals(text(page(main, 0), R.id.tv_current_city))));
        // City 0 is the located city; its index becomes the code matched for New York.
        assertEquals(104001, cities().get(0).getCityIndex());
        assertEquals("New York", cities().get(0).getCityName());
    }

    @Test
    public void chineseAddressTriesLocalityDistrictThenDistrictThenLocality() {
        Device.placeAt("CN", "北京市", "北京市");
        // The first geocoder answer is edited in place so its address line carries the district.
        Address address = Device.DeviceGeocoder.answer.get(0);
        address.setAddressLine(0, "中国北京市海淀区中关村大街27号");
        address.setThoroughfare("中关村大街");
        address.setFeatureName("27号");
        MainActivity main = start(new Intent());
        Device.fix(39.96, 116.31);
        // the zh match is renamed in the display language before its weather is fetched
        assertTrue(Device.waitFor(() -> cities().get(0).getJsonCityWeather() != null
                && "Beijing".equals(text(page(main, 0), R.id.tv_current_city))));
        assertEquals(101001, cities().get(0).getCityIndex());
        // Each searched name is taken from the log: in "searchLocationCity: cityName = X" the
        // fourth space-separated word is X, so a name containing a space would be cut.
        List<String> tried = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[BvWeather][MainActivity]")) {
            if (item.msg.startsWith("searchLocationCity: cityName = ")) {
                tried.add(item.msg.split(" ")[3]);
            }
        }
        // Expected order: locality joined with the district, then the district alone, then the
        // locality alone.
        assertEquals(Arrays.asList("北京市海淀区", "海淀区", "北京市"), tried);
    }

    @Test
    public void oddAddressesAndSwipingAwayEndTheLocationRunSoTheNextLocates() {
        // A stored London gives a second page to swipe away to.
        store(103001);
        Device.placeAt("US", null, null);  // neither locality nor province
        MainActivity main = start(new Intent());
        Device.fix(44.0, -72.7);
        // The title hiding marks the end of the first location run, whose address had no usable
        // place names.
        assertTrue(Device.waitFor(() -> main.findViewById(R.id.tv_title_update_status).getVisibility() == View.GONE));
        Device.placeAt(null, "New York", "New York");  // no country code, as over water
        // The latch holds the address lookup so the swipe below lands while it is pending;
        // countDown then releases it.
        Device.DeviceGeocoder.held = new CountDownLatch(1);
        // Pausing and resuming starts a new location run.
        controller.pause().resume();
        Device.fix(40.713, -74.006);
        swipe(main, false);  // away while the address is looked up
        Device.DeviceGeocoder.held.countDown();
        // The logged success shows the held run finished despite the swipe.
        assertTrue(Device.waitFor(() -> logged("startLocation onSuccess: mLocaldress = ")));
        // Back on page 0, a third run must locate New York, which only happens if the earlier runs
        // ended.
        swipe(main, true);
        controller.pause().resume();
        Device.fix(40.72, -74.0);
        assertTrue(Device.waitFor(() -> cities().get(0).getJsonCityWeather() != null
                && "New York".equals(cities().get(0).getCityName())));
    }

    @Test
    public void deniedPermissionShowsThePanel() {
        MainActivity main = start(new Intent());
        // The activity asked for permissions on start; two denials stand for the user refusing
        // both.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Device.idle(100);
        View panel = main.findViewById(R.id.view_permission_setting);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.not_update), text(page(main, 0), R.id.tv_current_weather));
        main.findViewById(R.id.tv_setting).performClick();
        // Setting opens the system location settings; cancel then hides the panel.
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        Device.idle(500);
        main.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void noMatchLeavesLocalAndTheNotUpdatedPage() {
        Device.placeAt("US", "Vermont", "Smallville");
        MainActivity main = start(new Intent());
        TextView title = main.findViewById(R.id.tv_title_update_status);
        // Right after start and before any fix, the title reads refreshing.
        assertEquals(main.getString(R.string.refreshing), title.getText().toString());
        Device.fix(44.0, -72.7);
        // The run counts as over only when both the title and the page's waiting view are gone.
        assertTrue(Device.waitFor(() -> title.getVisibility() == View.GONE
                && page(main, 0).findViewById(R.id.view_waiting).getVisibility() == View.GONE));
        // With no matching city, city 0 keeps the name Local and index -1, and its page shows the
        // current-location label.
        assertEquals("Local", cities().get(0).getCityName());
        assertEquals(-1, cities().get(0).getCityIndex());
        assertEquals(main.getString(R.string.current_location), text(page(main, 0), R.id.tv_current_city));
        assertEquals(main.getString(R.string.not_update), text(page(main, 0), R.id.tv_current_weather));
    }

    @Test
    public void cityPageShowsItsWeather() throws Exception {
        MainActivity main = openAddedLondon();
        View p = page(main, 1);
        String json = cities().get(1).getJsonCityWeather();
        JSONObject current = new JSONObject(json).getJSONObject("current");
        // Today's daily entry is located by the utility rather than assumed to be first.
        JSONObject today = new JSONObject(json).getJSONArray("daily").getJSONObject(WeatherInfoUtils.getDailyTodayIndex(json));
        assertEquals(current.getInt("temp") + "", text(p, R.id.tv_current_temp));
        // The expected icon is the drawable named icon_ plus the current icon number, compared
        // with the resource the shown drawable was made from.
        assertEquals(drawable(main, "icon_" + current.getInt("icon")),
                shadowOf(((ImageView) p.findViewById(R.id.iv_current_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(current.getString("weather"), text(p, R.id.tv_current_weather));
        assertEquals(today.getInt("temp_high") + "°/" + today.getInt("temp_low") + "°", text(p, R.id.tv_current_temp_range));
        assertEquals(" " + current.getInt("real_feel") + "°", text(p, R.id.tv_current_real_feel));

        RecyclerView hourly = p.findViewById(R.id.listview_hourly_weather);
        RecyclerView.Adapter adapter = hourly.getAdapter();
        // One holder is created and rebound for every row, collecting each row's temperature text.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(hourly, 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.tv_hourly_temp)).getText().toString());
        }
        assertEquals(26, rows.size());  // 24 hours, a sunrise and a sunset row
        assertTrue(rows.contains(main.getString(R.string.sun_rise)) && rows.contains(main.getString(R.string.sun_down)));
        // The daily chart's list, read by reflection, must hold as many days as the
        // daily_main_page_display_count integer.
        assertEquals(main.getResources().getInteger(R.integer.daily_main_page_display_count), ((List<?>) field(p.findViewById(R.id.bv_daily_line_chart_view), "mWeatherList")).size());

        assertEquals(current.getString("wind_dir") + current.getInt("wind_level") + " level", text(p, R.id.tv_today_wind_dir_and_level));
        assertEquals(WeatherInfoUtils.getUviStrByLevel(main, current.getInt("uvi")), text(p, R.id.tv_today_uvi_level));
        assertEquals(current.getInt("humidity") + "%", text(p, R.id.tv_today_humidity));
        assertEquals(current.getInt("mslp") + "hPa", text(p, R.id.tv_today_mslp));
        assertEquals(today.getInt("pop") + "%", text(p, R.id.tv_today_precipitation_probability));
        int vis = current.getInt("vis");
        // Visibility above 1000 m is shown in whole km: 12500 gives 12km, while 1000 itself stays
        // 1000m.
        assertEquals(vis > 1000 ? vis / 1000 + "km" : vis + "m", text(p, R.id.tv_today_visibility));
        assertEquals(WeatherInfoUtils.getTimeString(today.getString("sun_rise")), text(p, R.id.tv_sun_rise_time));
        assertEquals(WeatherInfoUtils.getTimeString(today.getString("sun_down")), text(p, R.id.tv_sun_down_time));
        assertEquals(WeatherInfoUtils.getTimeString(today.getString("moon_rise")), text(p, R.id.tv_moon_rise_time));
        assertEquals(WeatherInfoUtils.getTimeString(today.getString("moon_down")), text(p, R.id.tv_moon_down_time));

        // The first hourly entry's day value goes with the weather id to pick the background
        // colour.
        int day = new JSONObject(json).getJSONArray("hourly").getJSONObject(0).getInt("day");
        int bg = main.getColor(drawable(main, "bg_weather_" + WeatherInfoUtils.getBgIndexByWeatherIdAndTime(current.getInt("weather_id"), day)));
        // Both the page and the main layout must carry that colour.
        assertEquals(bg, ((ColorDrawable) p.getBackground()).getColor());
        assertEquals(bg, ((ColorDrawable) main.findViewById(R.id.layout_main).getBackground()).getColor());
    }

    @Test
    public void pullDownAtTheTopRefreshesAtOnce() {
        MainActivity main = openAddedLondon();
        // The save time before the pull is the baseline; a refresh must store a later one.
        long saved = cities().get(1).getSaveTime();
        pull(page(main, 1));
        TextView title = main.findViewById(R.id.tv_title_update_status);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.refreshing), title.getText().toString());
        assertTrue(Device.waitFor(() -> main.getString(R.string.update_completed).equals(title.getText().toString())));
        assertTrue(cities().get(1).getSaveTime() > saved);
        // After showing update completed, the title hides again.
        assertTrue(Device.waitFor(() -> title.getVisibility() == View.GONE));
    }

    @Test
    public void resumeRefetchesOnlyStaleOrOtherLanguageWeather() {
        openAddedLondon();
        long saved = cities().get(1).getSaveTime();
        controller.pause().resume();
        assertEquals("the network callback is registered again", 1,
                shadowOf(controller.get().getSystemService(ConnectivityManager.class)).getNetworkCallbacks().size());
        // Two seconds pass with no refetch because the saved weather is recent.
        Device.idle(2000);
        assertEquals("fresh weather stays", saved, cities().get(1).getSaveTime());

        // Each change is made while paused, so the row is updated before resume checks it.
        controller.pause();
        set(103001, "saveTime", System.currentTimeMillis() - 31 * 60000L);
        controller.resume();
        assertTrue("stale weather is fetched again", Device.waitFor(() -> cities().get(1).getSaveTime() > saved));

        controller.pause();
        set(103001, "language", "zh");
        set(103001, "cityName", "伦敦");
        controller.resume();
        assertTrue("the name is translated, then the weather fetched", Device.waitFor(() ->
                "en".equals(cities().get(1).getLanguage()) && "London".equals(cities().get(1).getCityName())));
    }

    @Test
    public void offlineShowsTheOutOfDateTipAndTheNoNetworkToast() {
        store(103001);
        set(103001, "saveTime", System.currentTimeMillis() - 31 * 60000L);
        MainActivity main = start(new Intent());
        // The network goes inactive after start; the swipe to London then makes the activity check
        // it.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        swipe(main, false);
        TextView title = main.findViewById(R.id.tv_title_update_status);
        assertEquals(main.getString(R.string.data_out_of_date), title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(main.getString(R.string.no_network_connected), ShadowToast.getTextOfLatestToast());
        Device.idle(2000);
        assertEquals("nothing is fetched offline", null, cities().get(1).getJsonCityWeather());
    }

    @Test
    public void swipingMovesTheDotsAndLoadsThePagesCity() throws Exception {
        // Local, London and Paris give three pages and three dots.
        store(103001, 103003);
        set(103001, "saveTime", System.currentTimeMillis() - 31 * 60000L);
        MainActivity main = start(new Intent());
        View dots = main.findViewById(R.id.bv_select_tips_view);
        // The dots view does not expose its state, so the selected index and count are read by
        // reflection.
        assertEquals(0, field(dots, "mSelectedIndex"));
        swipe(main, false);
        assertEquals(1, field(dots, "mSelectedIndex"));
        assertEquals(3, field(dots, "mNumberCount"));
        // Steps the main looper one task at a time until London's request is logged, so the swipe
        // back lands before its answer is handled.
        while (!logged("requestWeatherData: cityId = 103001")) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        swipe(main, true);  // London's weather is asked for: back to page 0 before its answer is handled
        // The answer is then handled while page 0 is selected and must not be written into city 0.
        assertTrue(Device.waitFor(() -> logged("requestWeatherData onSuccess: mSelectIndex = 0")));
        assertEquals("Local", cities().get(0).getCityName());
        assertTrue("London's answer stays out of city 0", cities().get(0).getJsonCityWeather() == null);
        swipe(main, false);
        // Idles in small steps until page 1's answer is handled.
        while (!logged("requestWeatherData onSuccess: mSelectIndex = 1")) {
            Device.idle(10);
        }
        swipe(main, false);  // on to Paris as London's answer is saved, and back
        swipe(main, true);
        Device.idle(1000);
        // After the round trip, London's weather is stored and its page still named London.
        assertTrue(cities().get(1).getJsonCityWeather() != null);
        assertEquals("London", text(page(main, 1), R.id.tv_current_city));
    }

    @Test
    public void moreOpensFifteenDaysWithEveryDayAndThePageBackground() throws Exception {
        MainActivity main = openAddedLondon();
        String london = cities().get(1).getJsonCityWeather();
        // Its obs_time falls on daily entry 2, so Paris's today index differs from London's.
        JSONObject paris = new JSONObject(london);  // today is one day later in Paris's list
        paris.getJSONObject("current").put("obs_time", paris.getJSONArray("daily").getJSONObject(2).getString("predict_date") + " 08:00:00");
        // Paris is stored as the third city, already holding that weather.
        CityManagerTest.store(103003, "Paris", "en");
        set(103003, "weather", paris.toString());
        pull(page(main, 1));  // the pages are built again, Paris's last
        TextView title = main.findViewById(R.id.tv_title_update_status);
        // Waits until page 2 exists and the refresh has finished.
        assertTrue(Device.waitFor(() -> page(main, 2) != null && title.getVisibility() == View.GONE));
        View p = page(main, 1);
        p.findViewById(R.id.tv_daily_fifteen_more).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FifteenDaysDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra must carry London's own today index, not Paris's.
        assertEquals(WeatherInfoUtils.getDailyTodayIndex(london), next.getIntExtra("todayIndex", -1));
        JSONArray daily = new JSONObject(cities().get(1).getJsonCityWeather()).getJSONArray("daily");
        FifteenDaysDetailActivity detail = Robolectric.buildActivity(FifteenDaysDetailActivity.class, next).setup().get();
        // The detail chart must hold every stored daily entry, in stored order.
        List<?> days = (List<?>) field(detail.findViewById(R.id.bv_daily_detail_line_chart_view), "mWeatherList");
        assertEquals(daily.length(), days.size());
        for (int i = 0; i < days.size(); i++) {
            assertEquals(daily.getJSONObject(i).getString("predict_date"), ((BvWeatherDaily) days.get(i)).getPredictDate());
        }
        // The detail screen's root takes the page's background colour.
        assertEquals(((ColorDrawable) p.getBackground()).getColor(),
                ((ColorDrawable) detail.findViewById(R.id.root_view).getBackground()).getColor());
    }

    private MainActivity start(Intent intent) {
        // setup() runs create, start and resume and makes the activity visible; the short idle
        // lets posted work run.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        Device.idle(100);
        return controller.get();
    }

    /** A first start leaves the local city; the given cities are then stored as AddCityActivity stores them. */
    private void store(long... codes) {
        // The first start creates the local city 0 row; that activity is taken down fully before
        // the cities are added, so it does not run alongside the next start.
        start(new Intent()).finish();
        controller.pause().stop().destroy();
        for (long code : codes) {
            // Any code other than 103001 is stored as Paris.
            CityManagerTest.store(code, code == 103001 ? "London" : "Paris", "en");
        }
    }

    /** As AddCityActivity opens London once it has stored it; returns when its weather shows. */
    private MainActivity openAddedLondon() {
        store(103001);
        // The openType extra makes this start behave as it does once a city has been added.
        MainActivity main = start(new Intent().putExtra("openType", 2002));
        TextView title = main.findViewById(R.id.tv_title_update_status);
        assertTrue(Device.waitFor(() -> cities().get(1).getJsonCityWeather() != null
                && "London".equals(text(page(main, 1), R.id.tv_current_city)) && title.getVisibility() == View.GONE));
        // A further second lets remaining work settle before the test acts.
        Device.idle(1000);
        return main;
    }

    /** Pulls the page down at its top. */
    private static void pull(View page) {
        // Events go to the scroll view: DOWN at y 100, MOVE to y 300 within 50 ms, then UP, a 200
        // px downward drag.
        View scroll = page.findViewById(R.id.bv_nested_scroll_view);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    private static boolean logged(String message) {
        // Matches by prefix, so a message can be checked without its trailing values.
        return ShadowLog.getLogsForTag("[BvWeather][MainActivity]").stream().anyMatch(item -> item.msg.startsWith(message));
    }

    /** A left swipe across the pager to the next page, or a right one back to the previous page. */
    private static void swipe(MainActivity main, boolean back) {
        View pager = main.findViewById(R.id.vp_weather);
        // Starts at 90% of the width for a forward swipe or 10% for a back swipe, at 15% of the
        // height.
        float y = pager.getHeight() * 0.15f, x = pager.getWidth() * (back ? 0.1f : 0.9f);
        // Ten moves of 8% cover 80% of the width: on a 1000 px pager a forward swipe goes from x
        // 900 to 100.
        float step = pager.getWidth() * (back ? -0.08f : 0.08f);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        Device.idle(100);
    }

    /**
     * Only Long and String are handled; any other type fails the String cast, so times are passed
     * as long values.
     */
    static void set(long code, String column, Object value) {
        ContentValues values = new ContentValues();
        if (value instanceof Long) {
            values.put(column, (Long) value);
        } else {
            values.put(column, (String) value);
        }
        // Updates the row for that city code through the content resolver.
        Device.app().getContentResolver().update(BvProvider.getWeatherCityUriByIndex(code), values, null, null);
    }

    private static ArrayList<BvWeatherCity> cities() {
        return BvProvider.getWeatherCityRecordListFromDB(Device.app(), null);
    }

    private static View page(MainActivity main, int position) {
        ViewGroup pager = main.findViewById(R.id.vp_weather);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages are matched by their Integer position tag, since the pager's child order need
            // not follow page order.
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        // Null when no child carries the tag; text() then returns null.
        return null;
    }

    private static String text(View page, int id) {
        return page == null ? null : ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int drawable(MainActivity main, String name) {
        // Returns 0 when no drawable has that name.
        return main.getResources().getIdentifier(name, "drawable", main.getPackageName());
    }

    /** State a custom view draws from and does not expose. */
    private static Object field(Object view, String name) {
        try {
            // getDeclaredField searches only the view's own class, not its superclasses.
            java.lang.reflect.Field f = view.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(view);
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }
}
