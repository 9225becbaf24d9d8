/*
 * Checks the active tab: choosing a location, checking in, taking photos that are uploaded or
 * cached offline, the gallery, and checking out. openActiveTab sets a GPS fix, logs in and opens
 * the tab. takePhoto answers the camera request by writing a real JPEG at the path the fragment
 * asked for and returning RESULT_OK. MediaScanner is registered under the media authority to
 * answer the provider call the camera launch makes. Uploads run off the main thread, so the tests
 * wait on Realm or Prefs with waitFor before they assert.
 */
package com.melmezo.girlstask.ui.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmezo.girlstask.AppTest;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.model.realm.EventPhoto;
import com.melmezo.girlstask.model.realm.RealmReport;
import com.melmezo.girlstask.ui.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ActiveTest extends AppTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MainActivity openActiveTab() throws Exception {
        // The fix must be set before the tab opens, since location sorting and check-in read it.
        setFix(45.7655, 4.8790);
        MainActivity main = loginToMain("anna", "secret7");
        main.findViewById(R.id.tabActive).performClick();
        shadowOf(main.getMainLooper()).idle();
        return main;
    }

    /** Answers the camera request with a small JPEG at the requested path. */
    private void takePhoto(MainActivity main) throws Exception {
        // Starting the camera with a file:// output asks the media scanner for the file's Uri.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.fragment_active_btn_photo).performClick();
        // The fragment starts the camera for a result; the shadow keeps the request so the test
        // can answer it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 by 30 RGB JPEG at the path the camera intent asked for, so the upload has a
        // real image to send.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        // The result is sent back with the original request intent, so it goes to the request that
        // asked for it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Only call does any work: it returns a Bundle whose EXTRA_STREAM is a file Uri for the path
     * given in arg. onCreate returns true so the provider counts as started; query, getType and
     * insert return null, and delete and update return 0.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private int photos(boolean uploaded) {
        // Counts stored photos whose isUploaded field equals the flag.
        return Realm.getDefaultInstance().where(EventPhoto.class).equalTo("isUploaded", uploaded).findAll().size();
    }

    @Test
    public void locationDialogListsNearestFirstAndKeepsThePick() throws Exception {
        MainActivity main = openActiveTab();
        RecyclerView rows = openLocations(main);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Rows are sorted by distance from the fix, so the nearest location comes first.
        assertEquals("Station Shop, Villeurbanne, 9 Avenue Henri Barbusse", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Park Mall, Lyon, 5 Cours Lafayette", ((TextView) rows.getChildAt(1)).getText().toString());

        rows.getChildAt(1).performClick();
        shadowOf(main.getMainLooper()).idle();
        // After the pick, the label and the locationName preference both hold the row's text with
        // the commas removed.
        assertEquals("Park Mall Lyon 5 Cours Lafayette", text(main, R.id.fragment_active_tv_locations));
        assertEquals("Park Mall Lyon 5 Cours Lafayette", Prefs.getStringProperty(app, R.string.locationName));
        // The dialog is dismissed once a row is picked.
        assertEquals(null, main.getSupportFragmentManager().findFragmentByTag("LocationDialog"));
    }

    @Test
    public void locationNeedsGpsOnAndAFix() throws Exception {
        MainActivity main = openActiveTab();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, tapping the location shows an alert whose positive button opens the
        // location settings screen.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.fragment_active_tv_locations).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(main.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on but there is no last known position, so the location cannot be found and a
        // toast says so.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        main.findViewById(R.id.fragment_active_tv_locations).performClick();
        assertEquals(main.getString(R.string.text_location_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkInSendsTheGeocodedAddressAndShowsTheTime() throws Exception {
        MainActivity main = openActiveTab();
        checkIn(main);
        int checkInId = Prefs.getIntProperty(app, R.string.checkInId);
        // Check-in sends the street address geocoded from the fix, which the server stores under
        // the check-in id.
        assertEquals("9 Avenue Henri Barbusse, Villeurbanne", server.address(checkInId));
        // The time shows as two digits, two digits, a four-digit year, then hours and minutes.
        assertTrue(text(main, R.id.lblCheckinTime).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d"));
        assertTrue(main.findViewById(R.id.lblCheckinTime).isShown());
    }

    @Test
    public void checkInRefusesWithoutNetworkEventFixOrLocation() throws Exception {
        MainActivity main = openActiveTab();
        View checkin = main.findViewById(R.id.btnCheckin);
        checkin.performClick();
        // The first refusal is for the missing location. Taps two to four still have no location
        // yet get other messages, so location is checked after network, event and GPS.
        assertEquals(main.getString(R.string.text_pick_location), ShadowToast.getTextOfLatestToast());

        setOnline(false);
        checkin.performClick();
        assertEquals(main.getString(R.string.err_network), ShadowToast.getTextOfLatestToast());
        setOnline(true);

        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        checkin.performClick();
        assertEquals(main.getString(R.string.msg_invalid_gps), ShadowToast.getTextOfLatestToast());

        Prefs.setIntProperty(app, R.string.eventId, 0);
        checkin.performClick();
        // The fix is still missing here, yet the no-task message appears, so the event id is
        // checked before the GPS fix.
        assertEquals(main.getString(R.string.msg_no_task), ShadowToast.getTextOfLatestToast());
        // No refused tap made a check-in, so checkInId is still -1.
        assertEquals(-1, Prefs.getIntProperty(app, R.string.checkInId));

        main.findViewById(R.id.fragment_active_btn_photo).performClick();
        // Photos are refused until there is a check-in.
        assertEquals(main.getString(R.string.text_check_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoIsUploadedOrCachedOffline() throws Exception {
        MainActivity main = openActiveTab();
        checkIn(main);
        // The gallery button stays disabled until a photo has been uploaded.
        assertFalse(main.findViewById(R.id.fragment_active_btn_gallery).isEnabled());
        takePhoto(main);
        // The upload runs in the background; waitFor polls until Realm shows the photo as
        // uploaded.
        waitFor(() -> photos(true) == 1);
        assertTrue(main.findViewById(R.id.fragment_active_btn_gallery).isEnabled());
        assertEquals(1, server.photos(Prefs.getIntProperty(app, R.string.checkInId)).size());

        setOnline(false);
        takePhoto(main);
        // Offline, the photo is stored as not uploaded and a toast says the data was cached.
        assertEquals(1, photos(false));
        assertEquals(main.getString(R.string.text_data_cached), ShadowToast.getTextOfLatestToast());
        takePhoto(main);
        RealmResults<EventPhoto> cached = Realm.getDefaultInstance().where(EventPhoto.class).equalTo("isUploaded", false).findAll();
        assertEquals(2, cached.size());
        // Each capture gets its own path, so a second offline photo does not overwrite the first
        // file.
        assertNotEquals(cached.get(0).getPath(), cached.get(1).getPath());
    }

    @Test
    public void galleryShowsTheUploadedPhotos() throws Exception {
        MainActivity main = openActiveTab();
        checkIn(main);
        takePhoto(main);
        waitFor(() -> photos(true) == 1);
        main.findViewById(R.id.fragment_active_btn_gallery).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // visible() attaches the window so the grid can be laid out; layOut then measures it so
        // its children exist.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_rv);
        layOut(grid);
        assertEquals(1, grid.getChildCount());
        assertNotNull(((ImageView) grid.getChildAt(0)).getDrawable());

        // The home menu item finishes the gallery.
        shadowOf(gallery).clickMenuItem(android.R.id.home);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void checkOutWaitsForCachedDataThenClearsThePhotos() throws Exception {
        MainActivity main = openActiveTab();
        checkIn(main);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // An unsent report and a new photo that is not yet uploaded are both pending, so check-out
        // must refuse.
        RealmReport report = realm.copyToRealm(new RealmReport());
        EventPhoto photo = new EventPhoto();
        realm.copyToRealm(photo);
        realm.commitTransaction();

        View checkout = main.findViewById(R.id.btnCheckout);
        checkout.performClick();
        // With both pending, the report message comes first, so reports are checked before photos.
        assertEquals(main.getString(R.string.text_reports_uploading), ShadowToast.getTextOfLatestToast());
        report.removeFromRealm();
        checkout.performClick();
        assertEquals(main.getString(R.string.text_photos_uploading), ShadowToast.getTextOfLatestToast());
        photo.setIsUploaded(true);

        checkout.performClick();
        // The user leaves the screen before the reply arrives, then comes back.
        mainController.pause().stop();
        // The check-out reply arrives while the activity is stopped; waitFor polls the isCheckout
        // flag, which is set even though the screen is not shown.
        waitFor(() -> Prefs.getBooleanProperty(app, R.string.isCheckout));
        mainController.restart().start().resume();
        // After the restart the tab reads the state again: the check-out time shows and the
        // check-in time is hidden.
        assertTrue(main.findViewById(R.id.lblCheckoutTime).isShown());
        assertFalse(main.findViewById(R.id.lblCheckinTime).isShown());
        // Check-out deletes every stored photo and disables the gallery; after it a photo is
        // refused again until the next check-in.
        assertEquals(0, realm.where(EventPhoto.class).findAll().size());
        assertFalse(main.findViewById(R.id.fragment_active_btn_gallery).isEnabled());

        main.findViewById(R.id.fragment_active_btn_photo).performClick();
        assertEquals(main.getString(R.string.text_check_in), ShadowToast.getTextOfLatestToast());
    }
}
