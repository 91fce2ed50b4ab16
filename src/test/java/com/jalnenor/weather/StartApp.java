/*
 * Runs a first launch end to end under Robolectric. The splash activity shows a dialog and its
 * positive button is pressed. The activity the splash then starts is built as MainActivity, which
 * after a location fix should store weather for city 0 and show New York on screen. Screenshots go
 * to the directory named by the buildDir system property.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.activities.SplashActivity;
import com.jalnenor.weather.entity.BvWeatherCity;
import com.jalnenor.weather.providers.BvProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: runs the app from its launcher in Robolectric, as a user in New York would, and saves
 * target/start-splash.png and target/start-main.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi", shadows = Device.DeviceGeocoder.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Device.startWeatherServer();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Taken right after setup, the latest dialog is the one the splash opened; its positive
        // button drives the rest.
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Device.idle(100);
        Device.screenshot(splash, privacy.getWindow().getDecorView(), System.getProperty("buildDir") + "/start-splash.png");

        Device.placeAt("US", "New York", "New York");
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(600);
        // MainActivity is built from the splash's own started intent, so any extras the splash set
        // reach it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idle(100);
        Device.fix(40.713, -74.006);
        // The condition re-reads the first stored city on each check and needs both its weather
        // JSON and the city text.
        assertTrue("the located city's weather shows", Device.waitFor(() -> {
            BvWeatherCity city = BvProvider.getWeatherCityRecordListFromDB(main, null).get(0);
            TextView place = main.findViewById(R.id.tv_current_city);
            return city.getJsonCityWeather() != null && place != null && place.getText().toString().contains("New York");
        }));
        Device.idle(2000);
        Device.screenshot(main, null, System.getProperty("buildDir") + "/start-main.png");
    }
}
