/*
 * Base for whole-app Robolectric tests that talk to a FieldServer over HTTP. The server is created
 * once per test JVM and reset before every test, and its address reaches the app through system
 * properties for the base and map URLs. Helpers drive the real screens by clicks, then use waitFor
 * to run the main looper while replies come back, so a test can log in, open MainActivity, pick a
 * location and check in within a few lines.
 */
package com.melmezo.girlstask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.ui.auth.LoginActivity;

import fieldserver.FieldServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * Starts the server stand-in once, points Config at it, and drives the app as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so later tests reuse the server the first test created.
     */
    protected static FieldServer server;
    protected Application app;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new FieldServer(0);
            System.setProperty("girlstask.base_url", server.url() + "/api/v2");
            System.setProperty("girlstask.map_url", server.url() + "/maps/api");
        }
        server.reset();
        // SamplingApplication keeps survey info in a static field that would otherwise carry over
        // from one test into the next.
        SamplingApplication.surveyInfo = null;
        app = RuntimeEnvironment.getApplication();
        // Every test starts online; a test goes offline with setOnline(false).
        setOnline(true);
    }

    protected void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null active network info is what checkNetWork reads as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, where the app's callbacks arrive, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A condition that is not met within 10000 ms fails the test with "timed out".
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives the server and network threads time to answer between looper
            // runs.
            Thread.sleep(10);
        }
    }

    /** Types the user's name and password into LoginActivity and sends them. */
    protected LoginActivity typeLogin(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        // The click only starts the login request; its reply arrives later, so callers follow with
        // waitFor.
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    /** Logs in through LoginActivity and opens the MainActivity it starts, once its tabs are built. */
    protected MainActivity loginToMain(String username, String password) throws Exception {
        final LoginActivity login = typeLogin(username, password);
        // LoginActivity finishes after starting MainActivity, and the Intent it started is the one
        // replayed below.
        waitFor(() -> login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity main = mainController.get();
        // Three fragments means the event load is over and initFragments has added them.
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() == 3);
        // One more idle applies showTab's show and hide transaction, committed after the adds.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens LocationDialog and returns its rows, nearest first. */
    protected RecyclerView openLocations(MainActivity main) {
        main.findViewById(R.id.fragment_active_tv_locations).performClick();
        // Idling lets the dialog fragment's transaction run, so findFragmentByTag can find it.
        shadowOf(main.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("LocationDialog");
        RecyclerView rows = (RecyclerView) dialog.getDialog().findViewById(R.id.dialog_rv);
        // A RecyclerView makes no child views before it is measured and laid out; after this,
        // getChildAt returns rows.
        layOut(rows);
        return rows;
    }

    /** Lays a list out at once, so that its rows exist. */
    protected static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 3000);
    }

    protected void checkIn(MainActivity main) throws Exception {
        openLocations(main).getChildAt(0).performClick();
        main.findViewById(R.id.btnCheckin).performClick();
        // A positive stored checkInId shows the server's check-in reply was saved.
        waitFor(() -> Prefs.getIntProperty(app, R.string.checkInId) > 0);
    }

    /** GPS on, with a fix at the given place, and the permissions the screens ask for. */
    protected void setFix(double latitude, double longitude) {
        // Granting all three permissions makes MainActivity's hasPermissions checks pass for both
        // GPS and the camera.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // getLastKnownLocation now returns this fix, which is what MainActivity.getLocation reads.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }
}
