/*
 * Robolectric tests for adding a city. Each starts the weather test server and opens MainActivity.
 * It then goes from the city manager to AddCityActivity through real clicks and popped intents.
 * search submits a query and polls until the results settle, and codes() reads the stored city
 * codes back in order. The tests check result labels and what a pick stores and finishes. They
 * check the empty-submit, no-match and no-network views, and the refusals for a repeated city and
 * a full list.
 */
package com.jalnenor.weather;

import static com.jalnenor.weather.CityManagerTest.codes;
import static com.jalnenor.weather.CityManagerTest.row;
import static com.jalnenor.weather.CityManagerTest.store;
import static com.jalnenor.weather.CityManagerTest.submit;
import static com.jalnenor.weather.CityManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalnenor.weather.activities.AddCityActivity;
import com.jalnenor.weather.activities.CityManagerActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.providers.BvProvider;

import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** J10: adding a city from the city manager's add button, and the limit and repeat checks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h780dp")
public class AddCityTest {
    @Rule
    public final TestRule session = Device.session();
    /**
     * Kept as fields so tests can check that a pick finishes them and can reach the manager's own
     * search view.
     */
    private MainActivity main;
    private CityManagerActivity manager;

    @Before
    public void start() throws Exception {
        Device.startWeatherServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();  // stores city 0
        Device.idle(100);
    }

    /** Main screen, its city manager button, then the manager's add button. */
    private AddCityActivity openAddCity() {
        main.findViewById(R.id.ib_city_manager).performClick();
        // The manager is built from the intent the main screen's button started, popped from its
        // shadow.
        manager = Robolectric.buildActivity(CityManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.idle(100);
        manager.findViewById(R.id.layout_city_bottom).performClick();
        // The add row must use startActivityForResult; its request code is checked and its intent
        // then builds AddCityActivity.
        ShadowActivity.IntentForResult add = shadowOf(manager).getNextStartedActivityForResult();
        assertEquals(1002, add.requestCode);
        AddCityActivity activity = Robolectric.buildActivity(AddCityActivity.class, add.intent).setup().get();
        Device.idle(100);
        return activity;
    }

    /** Searches and waits for the answer: the waiting view gone and this many cities listed. */
    private static RecyclerView search(AddCityActivity add, String query, int count) {
        submit(add.findViewById(R.id.search_button), query);
        RecyclerView results = add.findViewById(R.id.list_view_city_add);
        // Waits until three things hold together: the waiting view is hidden, the adapter has the
        // count, and as many child rows are laid out. The rows can then be clicked.
        assertTrue(query, Device.waitFor(() -> visibility(add, R.id.view_waiting) == View.GONE
                && results.getAdapter().getItemCount() == count && results.getChildCount() == count));
        return results;
    }

    private static int visibility(AddCityActivity add, int id) {
        return add.findViewById(id).getVisibility();
    }

    @Test
    public void searchListsCitiesAndAPickStoresOneAndOpensIt() {
        AddCityActivity add = openAddCity();
        RecyclerView results = search(add, "Cambridge", 2);
        assertEquals("Cambridge, England, United Kingdom", text(row(results, 0), R.id.tv_add_city));
        assertEquals("Cambridge, Massachusetts, United States", text(row(results, 1), R.id.tv_add_city));

        row(results, 1).performClick();
        // The stored codes must be the existing first entry followed by the picked city's code,
        // with nothing else added.
        assertEquals(Arrays.asList(-1L, 104004L), codes());
        // Choosing a city closes the add screen, the manager and the old main screen together.
        assertTrue(add.isFinishing() && manager.isFinishing() && main.isFinishing());
        // The main screen reopened from the pick's intent must page to the new city at index 1 and
        // show its name.
        MainActivity atCity = Robolectric.buildActivity(MainActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ViewPager pager = atCity.findViewById(R.id.vp_weather);
        assertTrue(Device.waitFor(() -> pager.getCurrentItem() == 1
                && text(pager.findViewWithTag(1), R.id.tv_current_city).contains("Cambridge")));
    }

    @Test
    public void aResultWithoutItsCountryIsLeftOutAndTheRowAfterItStoresItsOwnCity() throws Exception {
        // A local server on a free port replaces the search endpoint, so it can serve a result
        // without a country.
        HttpServer service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/city/search", exchange -> {
            // London has no country field and Paris has one; the list must drop London, so Paris
            // lands at row 0.
            byte[] body = ("{\"data\":{\"weatherLanguage\":\"en\",\"cities\":["
                    + "{\"code\":103001,\"cityname_local\":\"London\",\"province\":\"England\"},"
                    + "{\"code\":103003,\"cityname_local\":\"Paris\",\"province\":\"Ile-de-France\",\"country\":\"France\"}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        service.start();
        String standIn = System.getProperty("weather.server");
        // Points HttpUtils' base address at this server for this test only; the finally block puts
        // back the earlier value and stops the server.
        System.setProperty("weather.server", "http://127.0.0.1:" + service.getAddress().getPort());
        try {
            AddCityActivity add = openAddCity();
            RecyclerView results = search(add, "Paris", 1);
            assertEquals("Paris, Ile-de-France, France", text(row(results, 0), R.id.tv_add_city));
            row(results, 0).performClick();
            // The click on row 0 stores Paris's code, so the row maps to its own result and not to
            // the dropped London entry.
            assertEquals(Arrays.asList(-1L, 103003L), codes());
        } finally {
            System.setProperty("weather.server", standIn);
            service.stop(0);
        }
    }

    @Test
    public void searchShowsTheLabelNoMatchAndNoNetworkAndIgnoresAnEmptySubmit() {
        AddCityActivity add = openAddCity();
        RecyclerView results = search(add, "Beijing", 1);
        assertEquals("Beijing, China", text(row(results, 0), R.id.tv_add_city));  // the province is the city
        // An empty query must change nothing: the old result stays and neither the waiting view
        // nor the no-match view appears.
        submit(add.findViewById(R.id.search_button), "");
        Device.idle(1000);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(add, R.id.view_waiting));
        assertEquals(View.GONE, visibility(add, R.id.view_no_match));

        // A query the server has no city for ends with zero rows and the no-match view shown.
        search(add, "Atlantis", 0);
        assertEquals(View.VISIBLE, visibility(add, R.id.view_no_match));

        ConnectivityManager connectivity = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the search ends at zero rows, with the no-network view shown
        // instead of no-match.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(add, "Paris", 0);
        assertEquals(View.VISIBLE, visibility(add, R.id.view_no_network));
        assertEquals(View.GONE, visibility(add, R.id.view_no_match));
    }

    @Test
    public void aStoredCityOrAFullListIsRefused() {
        // The startup row, London and the eight generated cities make ten, the cap the toast
        // names.
        store(103001, "London", "en");
        for (long code = 101001; code <= 101008; code++) {
            store(code, "City " + code, "en");
        }
        AddCityActivity add = openAddCity();
        // Picking the stored London gives the repeat message, not the limit one.
        row(search(add, "London", 1), 0).performClick();
        assertEquals(add.getString(R.string.city_cannot_be_added_repeatedly), ShadowToast.getTextOfLatestToast());
        String full = add.getString(R.string.add_up_to_x_cities, 10);
        RecyclerView paris = search(add, "Paris", 1);
        row(paris, 0).performClick();
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        // Neither refusal stores anything or closes the add screen.
        assertEquals(10, codes().size());
        assertFalse(add.isFinishing());

        // The search from the manager previews the city even so, but its add button refuses it.
        submit(manager.findViewById(R.id.search_button), "Paris");
        AddCityActivity found = Robolectric.buildActivity(AddCityActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        RecyclerView match = found.findViewById(R.id.list_view_city_add);
        assertTrue(Device.waitFor(() -> match.getChildCount() == 1));
        row(match, 0).performClick();
        ActivityController<MainActivity> preview = Robolectric.buildActivity(MainActivity.class,
                shadowOf(found).getNextStartedActivity()).setup();
        ViewPager pager = preview.get().findViewById(R.id.vp_weather);
        // The preview opens at index 10, one past the ten stored cities, and shows Paris.
        assertTrue(Device.waitFor(() -> pager.getCurrentItem() == 10
                && text(pager.findViewWithTag(10), R.id.tv_current_city).contains("Paris")));
        Device.idle(500);
        preview.get().findViewById(R.id.tv_add_city).performClick();
        // The preview's add button gives the same limit toast and leaves the back button visible.
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, preview.get().findViewById(R.id.iv_back).getVisibility());
        preview.get().findViewById(R.id.iv_back).performClick();
        // Leaving and destroying the preview must not store the previewed city either.
        preview.pause().stop().destroy();
        assertEquals(10, codes().size());

        BvProvider.deleteWeatherRecordById(add, BvProvider.getWeatherCityByIndex(add, 101008).get_id());
        row(paris, 0).performClick();  // 9 stored: one more fits
        assertEquals(10, codes().size());
        assertTrue(codes().contains(103003L));
        assertTrue(add.isFinishing());
        // The finished add screen's next started intent must carry openType 2002; -1 is only the
        // default returned when the extra is missing.
        assertEquals(2002, shadowOf(add).getNextStartedActivity().getIntExtra("openType", -1));
    }
}
