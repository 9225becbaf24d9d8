/*
 * Main screen after login: it asks for the location permission, reloads the stored event from the
 * server when online, saves its fields to Prefs and only then builds the three tab fragments. Tab
 * clicks show one fragment and hide the others, so all three stay alive with their state. It also
 * serves ActiveFragment: it gates the camera on the camera and storage permissions, runs GPS
 * updates only while resumed, and hands out the last GPS fix through getLocation and the
 * strLatitude and strLongitude fields.
 */
package com.melmezo.girlstask.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.EventResponse;
import com.melmezo.girlstask.ui.active.ActiveFragment;
import com.melmezo.girlstask.ui.auth.LoginActivity;
import com.melmezo.girlstask.ui.event.EventFragment;
import com.melmezo.girlstask.ui.report.ReportFragment;
import com.melmezo.girlstask.utils.NetworkUtils;
import com.melmezo.girlstask.utils.Utils;

import in.srain.cube.app.XActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Holds the task, check-in and report screens behind tabs. It loads the user's event first,
 * since the fragments read what the event stores when their views are made.
 */
public class MainActivity extends XActivity implements View.OnClickListener {
    /**
     * The two request codes tell permission results apart; only the camera code gets an answer in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 102;
    private static final int REQUEST_LOCATION_PERMISSION = 103;
    /**
     * The camera path needs both entries granted, since hasPermissions fails as soon as any one is
     * missing.
     */
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * The last fix's coordinates, refreshed by getLocation.
     */
    public String strLatitude = "";
    public String strLongitude = "";

    private LocationManager locationManager;
    /**
     * tabs and fragments are matched by index, so tabs[0], tabs[1] and tabs[2] must stay in the
     * same order as EventFragment, ActiveFragment and ReportFragment.
     */
    private View[] tabs;
    /**
     * Stays null until initFragments runs, which onClick uses to ignore tab clicks while the event
     * is still loading.
     */
    private Fragment[] fragments;
    private ActiveFragment activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabs = new View[]{findViewById(R.id.tabEvent), findViewById(R.id.tabActive), findViewById(R.id.tabReport)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.btnLogout).setOnClickListener(this);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!hasPermissions(LOCATION_PERMISSIONS)) {
            // The answer to this request needs no handler of its own: the permission dialog pauses
            // the activity, so onResume checks again and starts GPS updates once it is granted.
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }

        // With no event, offline or on a failed load, the fragments show what is stored.
        int eventId = Prefs.getIntProperty(this, R.string.eventId);
        if (eventId > 0 && NetworkUtils.checkNetWork(this)) {
            // Both callback branches close this progress dialog before the fragments are built.
            Utils.showProgressDialog(this, getString(R.string.progress_process));
            new ApiHelper(this, Config.BASE_URL).getEvent(eventId, eventCallback);
        } else {
            initFragments();
        }
    }

    private Callback<EventResponse> eventCallback = new Callback<EventResponse>() {
        @Override
        public void success(EventResponse eventResponse, Response response) {
            Utils.dismissDialog();
            // Each field overwrites the stored value, so a later failed load still shows what this
            // one saved.
            Prefs.setStringProperty(MainActivity.this, R.string.description, eventResponse.description);
            Prefs.setStringProperty(MainActivity.this, R.string.pdfUrl, eventResponse.pdfUrl);
            Prefs.setStringProperty(MainActivity.this, R.string.videoUrl, eventResponse.videoUrl);
            Prefs.setIntProperty(MainActivity.this, R.string.objectiveDayCount, eventResponse.objectiveDayCount);
            Prefs.setIntProperty(MainActivity.this, R.string.total, eventResponse.total);
            initFragments();
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(MainActivity.this, error);
            // Fragments are built on failure too, so the screen never stays empty after the error
            // toast.
            initFragments();
        }
    };

    private void initFragments() {
        // Kept in a field because the camera permission path calls makePhoto on this very
        // instance.
        activeFragment = new ActiveFragment();
        activeFragment.setParentActivity(this);
        activeFragment.setPermissionCallback(permissionCallback);
        fragments = new Fragment[]{new EventFragment(), activeFragment, new ReportFragment()};

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            // All three fragments are added to the same container and then hidden or shown, not
            // replaced, so each keeps its views and state across tab switches.
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commit();
        // showTab commits a second transaction; commits run in order, so its show and hide apply
        // after the adds.
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Loops over fragments.length and indexes tabs with it, so both arrays must have the same
        // length.
        for (int i = 0; i < fragments.length; i++) {
            tabs[i].setSelected(i == index);
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Logout works even before the fragments exist.
        if (v.getId() == R.id.btnLogout) {
            logout();
        } else if (fragments != null) {
            for (int i = 0; i < tabs.length; i++) {
                // Views are compared by identity, so only the three views stored in tabs switch
                // screens.
                if (tabs[i] == v) {
                    showTab(i);
                }
            }
        }
    }

    /**
     * Clears the user's preferences and goes back to LoginActivity, which restarts the app.
     */
    private void logout() {
        Prefs.clearAllPrefs(this);
        // The login_out flag is written after clearAllPrefs so that it survives the clear.
        Prefs.setBooleanProperty(this, R.string.login_out, true);
        startActivity(new Intent(this, LoginActivity.class));
        // finish takes this screen off the back stack, so Back cannot return to it after logout.
        finish();
    }

    private ActiveFragment.PermissionCallback permissionCallback = new ActiveFragment.PermissionCallback() {
        @Override
        public void onRequestPermission() {
            // With both permissions already held the photo starts at once; otherwise the request's
            // result leads back to makePhoto in onRequestPermissionsResult.
            if (hasPermissions(CAMERA_PERMISSIONS)) {
                activeFragment.makePhoto();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSION);
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // hasPermissions is checked again instead of reading grantResults; a denial or a partial
        // grant does nothing, and the user must tap again.
        if (requestCode == REQUEST_CAMERA_PERMISSION && hasPermissions(CAMERA_PERMISSIONS)) {
            activeFragment.makePhoto();
        }
    }

    private boolean hasPermissions(String[] permissions) {
        // An empty array counts as granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Updates keep the GPS fix fresh; getLocation reads the newest one from the LocationManager.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions(LOCATION_PERMISSIONS)) {
            // Updates come at most every 5000 ms with a 0 m minimum distance, so
            // getLastKnownLocation has a recent fix while this screen is in front.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, locationListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping updates on pause keeps GPS from running for this screen while it is hidden.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * Whether GPS is on; if not, offers the location settings.
     */
    public boolean statusCheck() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        // The dialog does not block: statusCheck returns false at once, and the caller must ask
        // again after the user comes back from the settings.
        new AlertDialog.Builder(this)
                .setMessage(R.string.msg_gps_disabled)
                .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.text_no, null)
                .show();
        return false;
    }

    /**
     * The last GPS fix, or null when there is none or no permission to read it.
     */
    public Location getLocation() {
        if (!hasPermissions(LOCATION_PERMISSIONS)) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no fix the coordinate strings keep their previous values, which are empty before
        // the first fix.
        if (location != null) {
            strLatitude = String.valueOf(location.getLatitude());
            strLongitude = String.valueOf(location.getLongitude());
        }
        return location;
    }

    @Override
    protected int getFragmentContainerId() {
        // The same container the three fragments are added to in initFragments.
        return R.id.main_container;
    }

    @Override
    protected String getCloseWarning() {
        return null;
    }
}
