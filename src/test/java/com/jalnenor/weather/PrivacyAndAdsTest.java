/*
 * Checks the launch consent flow and the ad frames under Robolectric. The consent test launches
 * SplashActivity three times, refusing, then agreeing, then launching again, and after each reads
 * the stored agreement flag, the component enable states and the next started activity. The ad
 * test calls init() directly, then opens the main and 15-day screens and checks each ad frame's
 * background, visibility and close button. answer() clicks a button on the latest alert dialog and
 * runs the main looper so the click's work finishes before any assertion.
 */
package com.jalnenor.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnenor.weather.activities.BaseApplication;
import com.jalnenor.weather.activities.FifteenDaysDetailActivity;
import com.jalnenor.weather.activities.MainActivity;
import com.jalnenor.weather.activities.SplashActivity;
import com.jalnenor.weather.entity.BvWeatherDaily;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndAdsTest {
    @Rule
    public final TestRule session = Device.session();
    private static final int ENABLED = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

    /** J1: the consent dialog gates the app; Agree runs init() and opens the main screen after 500 ms. */
    @Test
    public void privacyConsentGatesTheAppOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Refusing finishes the splash without starting anything, storing no agreement and leaving
        // the provider disabled.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Device.idle(600);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(Device.app().getSharedPreferences("statement", Context.MODE_PRIVATE).contains("statementIsOk"));
        assertFalse(enabled("com.jalnenor.weather.providers.BvWeatherContentProvider"));

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Device.app().getSharedPreferences("statement", Context.MODE_PRIVATE).getBoolean("statementIsOk", false));
        assertTrue(enabled("com.jalnenor.weather.providers.BvWeatherContentProvider"));
        assertTrue(enabled("androidx.startup.InitializationProvider"));
        // At 400 ms nothing has started; the main screen opens within the next 100 ms, matching
        // the 500 ms delay.
        Device.idle(400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Device.idle(100);
        assertMainStarted(splash);

        // Dialogs shown so far; the later launch must add none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.idle(500);
        assertEquals("no consent dialog on a later launch", dialogs, ShadowDialog.getShownDialogs().size());
        assertMainStarted(splash);
    }

    /** J17: the main and 15-day screens' ads fail to load (no ad service); the close button hides the frame. */
    @Test
    public void adFramesReportFailureAndClose() {
        ((BaseApplication) Device.app()).init();
        // init() is called directly because this test never goes through the consent dialog.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout frame = main.findViewById(R.id.fl_ad_container);
        View tip = main.findViewById(R.id.linearlayout_city_postion_tip);
        showAsLoaded(frame, tip);
        // Nine seconds in, the frame has no background; by ten seconds it has the ad colour.
        Device.idle(9_000);
        assertNull("no ad before the first refresh", frame.getBackground());
        Device.idle(1_000);
        assertEquals(main.getColor(R.color.ad_bg_color), ((ColorDrawable) frame.getBackground()).getColor());
        assertEquals("the failed load shows the city position tip", View.VISIBLE, tip.getVisibility());
        // The frame still holds exactly one child after the failed load.
        assertEquals(1, frame.getChildCount());
        closeAndCheck(frame);

        // An empty daily list and today index 0 are enough to open the detail screen.
        Intent intent = new Intent(main, FifteenDaysDetailActivity.class)
                .putExtra("dailyList", new ArrayList<BvWeatherDaily>()).putExtra("todayIndex", 0);
        FifteenDaysDetailActivity days = Robolectric.buildActivity(FifteenDaysDetailActivity.class, intent).setup().get();
        frame = days.findViewById(R.id.fl_ad_container);
        Device.idle(100);
        assertEquals(main.getColor(R.color.ad_bg_color), ((ColorDrawable) frame.getBackground()).getColor());
        // The detail frame stays hidden after its failed load, so showAsLoaded puts it up before
        // the close is tried.
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(1, frame.getChildCount());
        showAsLoaded(frame, null);
        closeAndCheck(frame);
    }

    private static void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        // Running the looper lets work posted by the click finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean enabled(String className) {
        return Device.app().getPackageManager().getComponentEnabledSetting(
                new ComponentName(Device.app(), className)) == ENABLED;
    }

    private static void assertMainStarted(Activity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** Puts the frame, its close button and the tip as a loaded ad leaves them (the stand-in never loads one). */
    private static void showAsLoaded(FrameLayout frame, View tip) {
        frame.setVisibility(View.VISIBLE);
        frame.findViewById(R.id.ib_ad_close).setVisibility(View.VISIBLE);
        // The detail screen has no tip, so callers pass null.
        if (tip != null) {
            tip.setVisibility(View.GONE);
        }
    }

    private static void closeAndCheck(FrameLayout frame) {
        View close = frame.findViewById(R.id.ib_ad_close);
        close.performClick();
        // The hide may be posted, so the looper runs before both views are checked.
        Device.idle(100);
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
    }
}
