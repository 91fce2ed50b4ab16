/*
 * Exercises the city-weather provider only through the app's ContentResolver, after the
 * application's init(). It checks table and item URIs, their MIME types, insert defaults and the
 * row counts that update and delete return. Rows go in through city(), which sets only the city
 * index and name. They are read back by names(), which projects the name column alone, sorts by
 * DEFAULT_SORT and flattens the result to a string such as "[New York, London]". The _id values 1
 * to 3 the tests expect hold only if each test begins on an empty table.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.jalnenor.weather.activities.BaseApplication;
import com.jalnenor.weather.providers.BvProvider;
import com.jalnenor.weather.providers.BvProvider.BvWeatherCityColumns;
import com.jalnenor.weather.providers.BvWeatherContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The content provider as another app calls it through a ContentResolver (J14), and the rules of its URIs. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Directory URI of the city table; an inserted row's URI is this plus "/" and its _id, as the
     * London check shows.
     */
    private static final Uri TABLE = BvWeatherCityColumns.CONTENT_URI;
    private ContentResolver resolver;

    /**
     * Runs the application's init() before each test, then takes the resolver that every call
     * below goes through.
     */
    @Before
    public void agreeToPrivacy() {
        ((BaseApplication) Device.app()).init();
        resolver = Device.app().getContentResolver();
    }

    @Test
    public void answersOtherCallersOnItsUris() {
        // The provider component must be enabled, or resolver calls from other apps would not
        // reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, Device.app().getPackageManager()
                .getComponentEnabledSetting(new ComponentName(Device.app(), BvWeatherContentProvider.class)));
        Uri newYork = resolver.insert(TABLE, city(104001, "New York"));
        Uri london = resolver.insert(TABLE, city(103001, "London"));
        // On an empty table the second insert gets _id 2.
        assertEquals(TABLE + "/2", london.toString());
        assertEquals(BvProvider.CONTENT_TYPE, resolver.getType(TABLE));
        assertEquals(BvProvider.CONTENT_ITEM_TYPE, resolver.getType(london));
        // Addresses rows by city index 103001 rather than by _id; getType still treats the URI as
        // a single item.
        Uri byIndex = BvProvider.getWeatherCityUriByIndex(103001);
        assertEquals(BvProvider.CONTENT_ITEM_TYPE, resolver.getType(byIndex));
        assertEquals("[New York, London]", names(TABLE, null));
        assertEquals("[New York]", names(newYork, null));
        assertEquals("[London]", names(byIndex, null));

        ContentValues rename = new ContentValues();
        rename.put(BvWeatherCityColumns.CITY_NAME, "Manhattan");
        assertEquals(1, resolver.update(newYork, rename, null, null));
        rename.put(BvWeatherCityColumns.CITY_NAME, "Londres");
        assertEquals(1, resolver.update(byIndex, rename, null, null));
        assertEquals("[Manhattan, Londres]", names(TABLE, null));
        rename.put(BvWeatherCityColumns.LANGUAGE, "fr");
        // With no where clause the table URI updates both rows, so the count is 2.
        assertEquals(2, resolver.update(TABLE, rename, null, null));
        assertEquals(1, resolver.delete(byIndex, null, null));
        assertEquals(1, resolver.delete(newYork, null, null));
        assertEquals(0, resolver.delete(TABLE, null, null));

        // The bare "city" path matches neither the table pattern nor an item pattern, so each of
        // the five calls is expected to throw.
        Uri unknown = Uri.parse("content://" + BvProvider.AUTHORITY + "/city");
        assertTrue(refused(() -> resolver.query(unknown, null, null, null, null)));
        assertTrue(refused(() -> resolver.insert(unknown, city(1, "x"))));
        assertTrue(refused(() -> resolver.update(unknown, rename, null, null)));
        assertTrue(refused(() -> resolver.delete(unknown, null, null)));
        assertTrue(refused(() -> resolver.getType(unknown)));
    }

    @Test
    public void whereOnIdAndIndexUrisIsAnded() {
        resolver.insert(TABLE, city(101001, "Beijing"));
        resolver.insert(TABLE, city(103001, "London"));
        resolver.insert(TABLE, city(103001, "London 2"));
        Uri london = BvProvider.getWeatherCityUriByIndex(103001);
        // On its own this clause is true for every row; the counts below hold only if the provider
        // ANDs it with the URI's own _id or index condition.
        String orAll = "cityName = ? OR 1";
        assertEquals("[London 2]", names(london, "cityName like ?", "%2"));
        // _id 1 is Beijing, so the extra name condition leaves no row.
        assertEquals("[]", names(BvProvider.getWeatherCityUriByID(1), "cityName = ?", "London"));
        ContentValues values = new ContentValues();
        values.put(BvWeatherCityColumns.LANGUAGE, "en");
        assertEquals(1, resolver.update(BvProvider.getWeatherCityUriByID(2), values, orAll, new String[]{"x"}));
        // Index 103001 holds both London rows, so 2.
        assertEquals(2, resolver.update(london, values, orAll, new String[]{"x"}));
        assertEquals(0, resolver.delete(london, "cityName = ?", new String[]{"Beijing"}));
        assertEquals(1, resolver.delete(BvProvider.getWeatherCityUriByID(3), orAll, new String[]{"x"}));
        // After _id 3 (London 2) is gone, only London is left at index 103001.
        assertEquals(1, resolver.delete(london, orAll, new String[]{"x"}));
        assertEquals("[Beijing]", names(TABLE, null));
        // Beijing was outside every updated URI, so none of the remaining rows has language "en".
        assertEquals("[]", names(TABLE, "language = ?", "en"));
    }

    @Test
    public void insertOnTheTableFillsDefaults() {
        ContentValues empty = new ContentValues();
        Uri row = resolver.insert(TABLE, empty);
        // The caller's ContentValues stays empty, so the defaults are filled without writing into
        // the passed object.
        assertEquals(0, empty.size());
        try (Cursor c = resolver.query(row, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Unset numeric columns read back as -1 and unset text columns as empty strings.
            assertEquals(-1, c.getLong(c.getColumnIndexOrThrow(BvWeatherCityColumns.CITY_INDEX)));
            assertEquals(-1, c.getLong(c.getColumnIndexOrThrow(BvWeatherCityColumns.SAVE_TIME)));
            assertEquals("", c.getString(c.getColumnIndexOrThrow(BvWeatherCityColumns.CITY_NAME)));
            assertEquals("", c.getString(c.getColumnIndexOrThrow(BvWeatherCityColumns.LANGUAGE)));
            assertEquals("", c.getString(c.getColumnIndexOrThrow(BvWeatherCityColumns.WEATHER)));
        }
    }

    private static ContentValues city(long cityIndex, String name) {
        ContentValues values = new ContentValues();
        values.put(BvWeatherCityColumns.CITY_INDEX, cityIndex);
        values.put(BvWeatherCityColumns.CITY_NAME, name);
        return values;
    }

    /**
     * Called as names(uri, null), the varargs arrive as an empty array, not null.
     */
    private String names(Uri uri, String where, String... selectionArgs) {
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[]{BvWeatherCityColumns.CITY_NAME}, where, selectionArgs,
                BvWeatherCityColumns.DEFAULT_SORT)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names.toString();
    }

    /**
     * Any Exception counts as refused; a call that returns, even with null, does not.
     */
    private static boolean refused(Callable<?> call) {
        try {
            call.call();
            return false;
        } catch (Exception e) {
            return true;
        }
    }
}
