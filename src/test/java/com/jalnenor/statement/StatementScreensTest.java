/*
 * Robolectric tests that drive the statement dialog, StatementActivity and AboutActivity through
 * real clicks. Each test builds a fresh MainActivity under the Device.session() rule. It pops the
 * intent that a click started from the activity's shadow and builds the next screen from that
 * intent. It then checks what that screen shows or loads.
 */
package com.jalnenor.statement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnenor.weather.Device;
import com.jalnenor.weather.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StatementScreensTest {
    @Rule
    public final TestRule session = Device.session();

    /** J2: without a stored agreement the main screen shows the statement dialog; Agree stores it and asks for location. */
    @Test
    public void statementDialogAgreeAsksForLocation() {
        // setup() runs the full lifecycle, so the dialog is already showing when
        // getLatestAlertDialog reads it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No permission may be requested before the user agrees.
        assertNull(shadowOf(main).getLastRequestedPermission());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper tasks so work queued by the click is done before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(main.getSharedPreferences("statement", Context.MODE_PRIVATE).getBoolean("statementIsOk", false));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    /** J13: the dialog's links open each document; night mode loads the recoloured text. */
    @Test
    public void statementLinksOpenTheirDocuments() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Each getNextStartedActivity call pops one intent. The two calls therefore pair the
        // negative button with the user agreement and the neutral button with the privacy
        // statement.
        Intent user = shadowOf(main).getNextStartedActivity();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertTrue("links leave the dialog open", dialog.isShowing());

        assertEquals("file:///android_asset/locale_user.html", open(user, "User agreement").getLastLoadedUrl());
        assertEquals("file:///android_asset/locale_privacy.html", open(privacy, "Privacy statement").getLastLoadedUrl());
        // Night qualifiers change the configuration the next StatementActivity sees. The privacy
        // page is then built from data rather than loaded from its asset URL.
        RuntimeEnvironment.setQualifiers("+night");
        String night = open(privacy, "Privacy statement").getLastLoadDataWithBaseURL().data;
        assertTrue(night.contains("background: #000000;color:#FFFFFF;") && night.contains("<h2>Privacy statement</h2>"));
    }

    /** J12: version, the two web links, five quick taps on the version show the stored test-ad switch. */
    @Test
    public void aboutScreenLinksAndHiddenTestAdSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(com.jalnenor.weather.R.id.ib_title_about).performClick();
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals("V2.1.0_20230711", ((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
        // Each web link starts a view intent, which assertView checks and consumes.
        about.findViewById(R.id.about_user).performClick();
        assertView(about, "http://photo.statement-host.example/ruankong/cxtq/service.html");
        about.findViewById(R.id.about_policy).performClick();
        assertView(about, "http://photo.statement-host.example/ruankong/cxtq/privacy.html");

        View version = about.findViewById(R.id.about_ver);
        View adRow = about.findViewById(R.id.about_ad);
        Device.idle(5000);  // uptime starts near 0, where the zeroed tap history would count as recent
        for (int i = 0; i < 5; i++) {  // five taps over four seconds
            version.performClick();
            Device.idle(1000);
        }
        // The wait pushes the slow taps out of the recent history, so the count restarts for the
        // quick burst.
        Device.idle(5000);
        for (int i = 0; i < 4; i++) {
            version.performClick();
        }
        // Four quick taps, like the five spaced ones above, leave the row hidden; the fifth quick
        // tap reveals it.
        assertEquals(View.GONE, adRow.getVisibility());
        version.performClick();
        assertEquals(View.VISIBLE, adRow.getVisibility());
        about.<Switch>findViewById(R.id.test_ad_switch).performClick();
        // Toggling the switch stores test-ad mode, which DkAppVerUtil reads back.
        assertTrue(DkAppVerUtil.isTestAdMode(about));

        // A new AboutActivity starts with the row hidden again, but its switch shows the stored
        // mode.
        about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.about_ad).getVisibility());
        assertTrue(about.<Switch>findViewById(R.id.test_ad_switch).isChecked());
    }

    /**
     * Builds StatementActivity from the intent and checks the intent's target and the screen
     * title. It returns the WebView's shadow for load checks.
     */
    private static ShadowWebView open(Intent intent, String title) {
        StatementActivity screen = Robolectric.buildActivity(StatementActivity.class, intent).setup().get();
        assertEquals(StatementActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        return shadowOf((WebView) screen.findViewById(R.id.statement_web));
    }

    /**
     * Pops the next started intent and requires a view action on exactly this URL.
     */
    private static void assertView(Activity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
