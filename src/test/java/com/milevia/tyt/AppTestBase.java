package com.milevia.tyt;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import backend.BackendServer;

import com.azhon.basic.utils.ActivityUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the backend stand-in on 127.0.0.1, as the app's own server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer backend;
    protected Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The process keeps one application; each test here gets a new one.
        TytApplication.instance = (TytApplication) app;
        // Clears screens tracked from an earlier test.
        ActivityUtil.getInstance().finishAllActivity();
        backend = BackendServer.start(0, new File("stubs/h5"));
        // The app uses whatever base URL the server reports, so no fixed port is assumed.
        TytApplication.serverBaseUrl = backend.baseUrl();
    }

    @After
    public void stopBackend() {
        // Screens left open would still hear the process-wide broadcasts of the next test.
        for (ActivityController<?> screen : screens) {
            // Screens are destroyed before the backend stops, so none of them is left calling a
            // closed server.
            screen.pause().stop().destroy();
        }
        backend.stop();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checks once before sleeping, so a condition that already holds returns at once.
        boolean met = condition.getAsBoolean();
        // At most 200 tries of 25 ms, about 5 s, then it fails with "timed out".
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grants location and leaves a GPS fix at Tiananmen in WGS-84, as the device would report it. */
    protected void grantLocationWithGpsFix() {
        Location wgs = new Location(LocationManager.GPS_PROVIDER);
        // Expected answer after conversion: lat 39.910…, lng 116.403… (GCJ-02).
        wgs.setLatitude(39.90923);
        wgs.setLongitude(116.397428);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, wgs);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected Intent nextStarted() {
        // Removes the intent it returns; each call yields the next one, or null when none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        // Added at the front, so teardown destroys the newest screen first.
        screens.add(0, screen);
        return screen.get();
    }

    protected static String lastUrl(WebView webView) {
        // String.valueOf turns a missing URL into "null", so string checks fail instead of
        // throwing.
        return String.valueOf(shadowOf(webView).getLastLoadedUrl());
    }

    protected static String lastScript(WebView webView) {
        return String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
    }
}
