package com.jalnenor.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** Plays the device and the user around the app in tests: the weather stand-in, location, the clock of the loopers. */
public final class Device {
    private static boolean serverStarted;

    private Device() {
    }

    public static synchronized void startWeatherServer() throws IOException {
        if (!serverStarted) {
            try {  // the stand-in lives in the default package; a free port, which the app's setting then names
                HttpServer server = (HttpServer) Class.forName("WeatherServer").getMethod("start", int.class).invoke(null, 0);
                System.setProperty("weather.server", "http://127.0.0.1:" + server.getAddress().getPort());
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            serverStarted = true;
        }
    }

    /**
     * Each test's own WorkManager (its singleton outlives a test's application, and city writes queue widget workers);
     * after the test, posted work (ButterKnife's click re-enabling) runs and queued workers end before it is dropped.
     */
    public static TestRule session() {
        return new ExternalResource() {
            @Override
            protected void before() {
                Configuration config = ((Configuration.Provider) app()).getWorkManagerConfiguration();
                WorkManagerImpl.setDelegate(new WorkManagerImpl(app(), config, new WorkManagerTaskExecutor(config.getTaskExecutor())));
            }

            @Override
            protected void after() {
                idle(100);
                settle();
                WorkManagerImpl.setDelegate(null);
            }
        };
    }

    /** Waits until the queued workers have ended. */
    public static boolean settle() {
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();
        return waitFor(() -> {
            try {
                return WorkManager.getInstance(app()).getWorkInfos(pending).get().isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants location, switches the network provider on and makes the geocoder answer with this place. */
    public static void placeAt(String countryCode, String province, String locality) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.US);
        address.setCountryCode(countryCode);
        address.setAdminArea(province);
        address.setLocality(locality);
        address.setAddressLine(0, locality + " " + province);
        DeviceGeocoder.answer = Collections.singletonList(address);
    }

    /** The device's geocoder: answers every lookup with the place given to placeAt. Tests that locate name it in @Config(shadows). */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static List<Address> answer = Collections.emptyList();
        /** Holds each lookup until counted down, as a slow geocoder does. */
        static volatile CountDownLatch held = new CountDownLatch(0);

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            held.await();
            return new ArrayList<>(answer);
        }
    }

    /** A network fix, as the device's location service gives it. */
    public static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper, in steps of simulated time, until the condition holds; false after 20 s of real time. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the activity's window, and a dialog window over it when given, into a PNG file. */
    public static void screenshot(Activity activity, View dialogWindow, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialogWindow != null) {
            canvas.drawARGB(96, 0, 0, 0);
            canvas.translate((root.getWidth() - dialogWindow.getWidth()) / 2f, (root.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
