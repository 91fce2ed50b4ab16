/*
 * Drives the city manager end to end under Robolectric. Each test stores cities straight into the
 * database, opens the manager by clicking the main screen's button, and acts on its list with
 * clicks and synthetic touch gestures. It then checks the stored order through codes(), the
 * manager's title and rows, and the result handed back to the main screen. The main activity built
 * in start carries through a whole test, while opened and managerController are overwritten by
 * every openManager call, so back and receiveResult use the latest opening. Device supplies the
 * weather server, a per-test WorkManager and the looper clock.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.weather.activities.AddCityActivity;
import com.jalnenor.weather.activities.CityManagerActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.utils.WeatherInfoUtils;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J8, J9, J11: the city manager opened from the main screen, and the search from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class CityManagerTest {
    /**
     * Device.session gives each test its own WorkManager and, after the test, runs posted work and
     * waits for queued workers before dropping it.
     */
    @Rule
    public final TestRule session = Device.session();
    /**
     * The main screen every opening starts from; the search test replaces it with a newly built
     * one once the first has finished.
     */
    private MainActivity main;
    /**
     * Set by openManager; its intent is what results are delivered against when handed back to
     * main.
     */
    private ShadowActivity.IntentForResult opened;
    /**
     * Kept so a test can pause and resume the manager around a trip to another screen.
     */
    private ActivityController<CityManagerActivity> managerController;

    @Before
    public void start() throws Exception {
        // The server is started once per run, and its address is set as a system property before
        // the main activity is built, so the app's requests go to it.
        Device.startWeatherServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();  // stores city 0
        Device.idle(100);
    }

    /**
     * Writes a record straight through BvProvider with only code, name and language, so the app
     * has no weather for it yet; records come back from the database in insertion order, after the
     * city the main screen stored.
     */
    static void store(long code, String name, String language) {
        BvWeatherCity city = new BvWeatherCity();
        city.setCityIndex(code);
        city.setCityName(name);
        city.setLanguage(language);
        BvProvider.insertWeatherCityRecord(Device.app(), city);
    }

    /**
     * The codes of all stored records in database order; the main screen's own city shows up
     * first, as -1 in the assertions.
     */
    static List<Long> codes() {
        List<Long> codes = new ArrayList<>();
        for (BvWeatherCity city : BvProvider.getWeatherCityRecordListFromDB(Device.app(), null)) {
            codes.add(city.getCityIndex());
        }
        return codes;
    }

    /** Taps the main screen's city manager button and opens the screen it starts. */
    private CityManagerActivity openManager() {
        main.findViewById(R.id.ib_city_manager).performClick();
        // Taking the started intent removes it from the shadow's queue, so the next opening sees
        // only its own.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, opened.requestCode);
        // setup runs create, start and resume, so the manager's refresh begins here and idle lets
        // its first posted work run.
        managerController = Robolectric.buildActivity(CityManagerActivity.class, opened.intent).setup();
        Device.idle(100);
        return managerController.get();
    }

    /** Presses back on the manager, checks its result and hands it to the main screen. */
    private void back(CityManagerActivity manager, int index, boolean updateAll) {
        // onBackPressed is what sets the result; the fallback passed to getBooleanExtra is the
        // opposite of the expected value, so a missing extra fails the check instead of passing
        // it.
        manager.onBackPressed();
        Intent result = shadowOf(manager).getResultIntent();
        assertEquals(1001, shadowOf(manager).getResultCode());
        assertEquals(index, result.getIntExtra("index", -1));
        assertEquals(updateAll, result.getBooleanExtra("isNeedUpdateAll", !updateAll));
        // Delivers the result to main's onActivityResult as if the manager had returned, and idle
        // gives the pager time to move.
        shadowOf(main).receiveResult(opened.intent, 1001, result);
        Device.idle(500);
    }

    static View row(RecyclerView list, int position) {
        // Works only for positions that are currently bound to a view; position 0 is the main
        // screen's city.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String title(CityManagerActivity manager) {
        return text(manager.getWindow().getDecorView(), R.id.tv_title);
    }

    /** Types into a SearchView's field and presses the keyboard's search key. */
    static void submit(SearchView search, String query) {
        // The platform SearchView's text field has no public id, so it is looked up by name in the
        // android package.
        EditText field = search.findViewById(search.getResources().getIdentifier("search_src_text", "id", "android"));
        field.setText(query);
        // Pressing the search action on the field is how the SearchView submits its query, as the
        // keyboard's key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Device.idle(100);
    }

    /** A finger on a row, held for a long press when hold, then moved by dx and by rows rows, and lifted. */
    private static void gesture(RecyclerView list, int position, boolean hold, float dx, float rows) {
        View row = row(list, position);
        // The centre of the row in the list's coordinates, since getLeft and getTop are relative
        // to the list that receives the events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Moves 1.25 row heights per row asked for; with a 100 px row and rows = -1, dy is -125, a
        // quarter row past the neighbour above.
        float dy = rows * row.getHeight() * 1.25f;
        // Every event of one gesture shares this down time, which ties them together as a single
        // touch.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, x, y);
        if (hold) {
            // Held past the long-press timeout so the long press fires before any movement, which
            // a drag needs.
            Device.idle(ViewConfiguration.getLongPressTimeout() + 200);
        }
        // Ten moves spaced by 20 ms of looper time; with dx = -320 each step goes a further 32 px
        // left.
        for (int i = 1; i <= 10; i++) {
            touch(list, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
            Device.idle(20);
        }
        touch(list, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        // A long idle lets the drag, swipe or selection animations finish before the assertions
        // read the rows.
        Device.idle(1000);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Meta state 0; the event is recycled once dispatch returns, since it is not used again.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void managerRefreshesAndListsEveryCityAndATapOpensIt() throws Exception {
        // Names stored in another language than the list shows; the manager's refresh must rewrite
        // them as London and Tokyo before three rows with those names appear.
        store(103001, "伦敦", "zh");
        store(102001, "东京", "zh");
        CityManagerActivity manager = openManager();
        RecyclerView list = manager.findViewById(R.id.recyclerview_city_manager);
        assertTrue("names and weather refreshed", Device.waitFor(() -> list.getChildCount() == 3
                && text(row(list, 1), R.id.tv_city).equals("London") && text(row(list, 2), R.id.tv_city).equals("Tokyo")));

        ArrayList<BvWeatherCity> cities = BvProvider.getWeatherCityRecordListFromDB(manager, null);
        for (int i = 1; i <= 2; i++) {
            // Expected text comes from the weather JSON the refresh wrote to each record, not from
            // fixed values.
            JSONObject weather = new JSONObject(cities.get(i).getJsonCityWeather());
            JSONObject current = weather.getJSONObject("current");
            assertEquals(current.getInt("temp") + "°", text(row(list, i), R.id.tv_temperature));
            assertEquals(current.getString("weather"), text(row(list, i), R.id.tv_weather));
            // The band comes from the current weather id and the day flag of the first hourly
            // entry, and names a drawable bg_weather_city_<band> whose color must match the row's
            // background.
            int band = WeatherInfoUtils.getBgIndexByWeatherIdAndTime(current.getInt("weather_id"),
                    weather.getJSONArray("hourly").getJSONObject(0).getInt("day"));
            int background = manager.getResources().getIdentifier("bg_weather_city_" + band, "drawable", manager.getPackageName());
            assertEquals(((ColorDrawable) manager.getDrawable(background)).getColor(),
                    ((ColorDrawable) row(list, i).findViewById(R.id.root_constraint_view).getBackground()).getColor());
        }

        // A plain tap outside edit mode finishes the manager with that row's position, which
        // main's pager then shows; pages are found by their position tag.
        row(list, 2).performClick();
        assertTrue(manager.isFinishing());
        assertEquals(1001, shadowOf(manager).getResultCode());
        assertEquals(2, shadowOf(manager).getResultIntent().getIntExtra("index", -1));
        shadowOf(main).receiveResult(opened.intent, 1001, shadowOf(manager).getResultIntent());
        Device.idle(500);
        ViewPager pager = main.findViewById(R.id.vp_weather);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(text(pager.findViewWithTag(2), R.id.tv_current_city).contains("Tokyo"));
    }

    @Test
    public void editModeSelectsDeletesAndReordersAndASwipeDeletesOne() {
        store(103001, "London", "en");
        store(102001, "Tokyo", "en");
        store(103003, "Paris", "en");
        CityManagerActivity manager = openManager();
        RecyclerView list = manager.findViewById(R.id.recyclerview_city_manager);

        // The long press enters edit mode with London selected and shows sort handles on the other
        // rows.
        gesture(list, 1, true, 0, 0);  // a long press on London
        assertEquals("1 selected", title(manager));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.iv_sort).getVisibility());
        // In edit mode a click toggles selection: Tokyo and Paris on gives 3, Tokyo off again
        // leaves London and Paris.
        row(list, 2).performClick();
        row(list, 3).performClick();
        assertEquals("3 selected", title(manager));
        row(list, 2).performClick();
        assertEquals("2 selected", title(manager));

        // The drag rewrites the stored order at once and leaves the selection as it was.
        gesture(list, 1, true, 0, 1);  // London dragged below Tokyo
        assertEquals(Arrays.asList(-1L, 102001L, 103001L, 103003L), codes());
        assertEquals("2 selected", title(manager));
        // In edit mode the bottom bar deletes every selected city, here London and Paris.
        manager.findViewById(R.id.layout_city_bottom).performClick();
        Device.idle(100);
        assertEquals(Arrays.asList(-1L, 102001L), codes());
        assertEquals("0 selected", title(manager));

        manager.findViewById(R.id.iv_left).performClick();  // leaves edit mode
        Device.idle(100);
        assertEquals(manager.getString(R.string.city_manager), title(manager));
        // Outside edit mode a left swipe of 80% of the width shows the row's own delete button in
        // place of the name.
        gesture(list, 1, false, -0.8f * list.getWidth(), 0);  // a left swipe on Tokyo
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.iv_single_delete).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.tv_city).getVisibility());
        row(list, 1).findViewById(R.id.iv_single_delete).performClick();
        Device.idle(100);
        assertEquals(Arrays.asList(-1L), codes());
        // Only the main screen's city is left in the list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void managerResultFollowsTheOpenCityAndTellsWhenOrderOrCountChanged() {
        store(103001, "London", "en");
        store(102001, "Tokyo", "en");
        store(103003, "Paris", "en");
        CityManagerActivity manager = openManager();
        row(manager.findViewById(R.id.recyclerview_city_manager), 2).performClick();  // Tokyo
        shadowOf(main).receiveResult(opened.intent, 1001, shadowOf(manager).getResultIntent());
        Device.idle(500);
        ViewPager pager = main.findViewById(R.id.vp_weather);
        assertEquals(2, pager.getCurrentItem());

        // Closing with no change returns the open position 2 and no request to rebuild.
        back(openManager(), 2, false);  // nothing changed

        manager = openManager();
        RecyclerView list = manager.findViewById(R.id.recyclerview_city_manager);
        // The first long press enters edit mode on Tokyo; the second holds it again and drags it
        // up one row.
        gesture(list, 2, true, 0, 0);
        gesture(list, 2, true, 0, -1);  // Tokyo dragged above London
        assertEquals(Arrays.asList(-1L, 102001L, 103001L, 103003L), codes());
        // The result follows the open city to its new position.
        back(manager, 1, true);  // the order changed; Tokyo is now at 1
        assertEquals(1, pager.getCurrentItem());

        manager = openManager();
        list = manager.findViewById(R.id.recyclerview_city_manager);
        // After the reorder London sits at 2; it is selected, deleted, and edit mode is left
        // before the bottom bar is reused.
        gesture(list, 2, true, 0, 0);  // London selected
        manager.findViewById(R.id.layout_city_bottom).performClick();
        manager.findViewById(R.id.iv_left).performClick();  // leaves edit mode
        Device.idle(100);
        // Outside edit mode the same bottom bar starts the add screen; its cancelled result is
        // delivered between pause and resume, as on a real return.
        manager.findViewById(R.id.layout_city_bottom).performClick();  // to the add screen, and back from it
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        managerController.pause();
        shadowOf(manager).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        managerController.resume();
        Device.idle(100);
        back(manager, 1, true);  // the count changed
        manager = openManager();
        list = manager.findViewById(R.id.recyclerview_city_manager);
        // Deleting the open city sends back index 0.
        gesture(list, 1, true, 0, 0);  // Tokyo, the open city, selected
        manager.findViewById(R.id.layout_city_bottom).performClick();
        back(manager, 0, true);  // the open city is gone
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void everyOpeningNamesEachCityAndFetchesEachStaleCityOnce() {
        store(103001, "London", "en");
        store(102001, "Tokyo", "en");
        store(103003, "Paris", "en");
        MainScreenTest.set(103003, "saveTime", System.currentTimeMillis() - 31 * 60000L);  // only Paris is stale
        CityManagerActivity manager = openManager();
        // Paris gets weather first; the extra idle gives any further requests time to finish
        // before exactly one success is counted in the manager's log.
        assertTrue(Device.waitFor(() -> BvProvider.getWeatherCityByIndex(manager, 103003).getJsonCityWeather() != null));
        Device.idle(2000);
        assertEquals(1, ShadowLog.getLogsForTag("[BvWeather][CityManagerActivity]").stream()
                .filter(item -> item.msg.startsWith("requestWeatherData onSuccess")).count());

        // The names are rewritten in another language while the manager is paused, and resuming
        // must bring all three back in English.
        managerController.pause();
        String[] names = {"伦敦", "东京", "巴黎"};
        long[] cities = {103001, 102001, 103003};
        for (int i = 0; i < 3; i++) {
            MainScreenTest.set(cities[i], "language", "zh");
            MainScreenTest.set(cities[i], "cityName", names[i]);
        }
        managerController.resume();  // back from another screen, the names are in another language
        assertTrue(Device.waitFor(() -> Arrays.asList("London", "Tokyo", "Paris").equals(Arrays.asList(
                BvProvider.getWeatherCityByIndex(manager, 103001).getCityName(),
                BvProvider.getWeatherCityByIndex(manager, 102001).getCityName(),
                BvProvider.getWeatherCityByIndex(manager, 103003).getCityName()))));
    }

    @Test
    public void searchFromManagerOpensAStoredCityOrPreviewsANewOne() {
        store(103001, "London", "en");
        CityManagerActivity manager = openManager();
        // Submitting from the manager's SearchView starts the add screen with the query; its
        // single result is the stored London.
        submit(manager.findViewById(R.id.search_button), "London");
        AddCityActivity add = Robolectric.buildActivity(AddCityActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView results = add.findViewById(R.id.list_view_city_add);
        assertTrue(Device.waitFor(() -> results.getChildCount() == 1));
        row(results, 0).performClick();
        // Choosing a stored city finishes main, manager and add screen together, and starts a new
        // main that opens on London's position.
        assertTrue(main.isFinishing() && manager.isFinishing() && add.isFinishing());
        // Replaces main, so later openings click the new main screen.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        Device.idle(1000);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_weather)).getCurrentItem());

        manager = openManager();
        submit(manager.findViewById(R.id.search_button), "Tokyo");
        add = Robolectric.buildActivity(AddCityActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView tokyo = add.findViewById(R.id.list_view_city_add);
        assertTrue(Device.waitFor(() -> tokyo.getChildCount() == 1));
        // The first pass leaves the preview by back, the second keeps the city with the add
        // button.
        for (boolean keep : new boolean[] {false, true}) {
            row(tokyo, 0).performClick();
            // A new city is stored as soon as it is chosen, before its preview opens.
            assertEquals(Arrays.asList(-1L, 103001L, 102001L), codes());
            ActivityController<MainActivity> preview = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(add).getNextStartedActivity()).setup();
            ViewPager pager = preview.get().findViewById(R.id.vp_weather);
            assertTrue(Device.waitFor(() -> pager.getCurrentItem() == 2
                    && text(pager.findViewWithTag(2), R.id.tv_current_city).contains("Tokyo")));
            Device.idle(500);
            assertEquals(View.VISIBLE, preview.get().findViewById(R.id.iv_back).getVisibility());
            assertEquals(View.VISIBLE, preview.get().findViewById(R.id.tv_add_city).getVisibility());
            assertEquals(View.GONE, preview.get().findViewById(R.id.ib_city_manager).getVisibility());
            // The pager refusing a touch down means paging is locked while previewing.
            assertFalse("paging locked", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
            preview.get().findViewById(keep ? R.id.tv_add_city : R.id.iv_back).performClick();
            assertEquals(!keep, preview.get().isFinishing());
            assertEquals(keep ? View.GONE : View.VISIBLE, preview.get().findViewById(R.id.iv_back).getVisibility());
            // The stored list is checked only after the preview has been destroyed; by back the
            // new city is gone, by add it stays.
            preview.pause().stop().destroy();
            assertEquals(keep ? Arrays.asList(-1L, 103001L, 102001L) : Arrays.asList(-1L, 103001L), codes());
        }
        // Both passes go through the same add screen, and it and the manager have finished by the
        // end.
        assertTrue(add.isFinishing() && manager.isFinishing());
    }
}
