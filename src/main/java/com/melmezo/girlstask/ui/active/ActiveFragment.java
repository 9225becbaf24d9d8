/*
 * Runs one screen where the user picks a location, checks in, takes photos and checks out against
 * the server, keeping progress in shared preferences and Realm. Check-in is a chain of two
 * requests: the click handler asks the map service for an address from the parent activity's
 * coordinates, and that callback then posts the check-in, whose response stores the check-in id
 * and time. A photo goes through the camera app into a file and is shrunk, rotated and re-encoded.
 * It is then uploaded under the stored check-in id, or recorded in Realm as not uploaded when
 * there is no network. Check-out is refused while Realm still holds reports or unuploaded photos,
 * and on success it clears the photo records and the chosen location; refreshTimeLabel redraws
 * buttons and times from the stored state after each change. setParentActivity must be called
 * before any click that reads location, since those handlers dereference mParent.
 */
package com.melmezo.girlstask.ui.active;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.api.response.AddressResponse;
import com.melmezo.girlstask.api.response.CheckInResponse;
import com.melmezo.girlstask.api.response.CheckOutResponse;
import com.melmezo.girlstask.model.local.CheckIn;
import com.melmezo.girlstask.model.local.CheckOut;
import com.melmezo.girlstask.model.realm.EventPhoto;
import com.melmezo.girlstask.model.realm.RealmReport;
import com.melmezo.girlstask.ui.MainActivity;
import com.melmezo.girlstask.utils.NetworkUtils;
import com.melmezo.girlstask.utils.Utils;

import in.srain.cube.mints.base.TitleBaseFragment;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ActiveFragment extends TitleBaseFragment {
    /**
     * Id of the location chosen in LocationDialog; -1 means none, and checkInListener refuses to
     * check in while it is -1. It lives only in this field, so a new instance starts at -1 even
     * though initView shows the stored location name.
     */
    private int locationId = -1;
    private MainActivity mParent;
    private static final int REQUEST_CAMERA = 101;
    /**
     * File the camera app writes into, set by makePhoto and read by onActivityResult and
     * savePhotoToRealm. Being static, it is shared by every instance of the fragment and outlives
     * any single one.
     */
    private static Uri photoUri;
    /**
     * The photo button only calls this callback; makePhoto is the public step that actually opens
     * the camera.
     */
    private PermissionCallback permissionCallback;
    private Button btnCheckin;
    private Button btnCheckout;
    private Button btnGallery;
    private Button btnPhoto;
    private TextView btnLocations;
    private TextView lblCheckinTime;
    private TextView lblCheckoutTime;
    private SharedPreferences sharedPreferences;
    /**
     * Turns on the gallery button when a local "PHOTO_SENT_ACTION" broadcast arrives; it is
     * registered only between onStart and onStop.
     */
    private BroadcastReceiver photoButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (btnGallery != null) {
                btnGallery.setEnabled(true);
            }
        }
    };
    /**
     * Opened in onStart and closed in onStop; savePhotoToRealm reopens it if a callback arrives
     * after onStop.
     */
    private Realm realm;

    /**
     * Returns null because the view is built by overriding onCreateView directly, bypassing the
     * base class's createView path.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout params declared on the root element are not
        // applied from any container.
        View view = inflater.inflate(R.layout.fragment_main_active, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        btnCheckin = (Button) view.findViewById(R.id.btnCheckin);
        btnLocations = (TextView) view.findViewById(R.id.fragment_active_tv_locations);
        btnPhoto = (Button) view.findViewById(R.id.fragment_active_btn_photo);
        btnGallery = (Button) view.findViewById(R.id.fragment_active_btn_gallery);
        btnCheckout = (Button) view.findViewById(R.id.btnCheckout);
        lblCheckinTime = (TextView) view.findViewById(R.id.lblCheckinTime);
        lblCheckoutTime = (TextView) view.findViewById(R.id.lblCheckoutTime);

        btnCheckin.setOnClickListener(checkInListener);
        btnCheckout.setOnClickListener(checkOutListener);
        btnLocations.setOnClickListener(locationListener);
        btnPhoto.setOnClickListener(makePhotoListener);
        btnGallery.setOnClickListener(galleryListener);

        // The location label falls back to the text_locations string when no name has been stored
        // yet.
        sharedPreferences = getActivity().getSharedPreferences(getString(R.string.userInfo), Context.MODE_PRIVATE);
        btnLocations.setText(sharedPreferences.getString(getString(R.string.locationName), getString(R.string.text_locations)));
        refreshTimeLabel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop so the receiver never outlives the visible period.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(photoButtonReceiver, new IntentFilter("PHOTO_SENT_ACTION"));
        realm = Realm.getDefaultInstance();

        // Enable gallery if uploaded photo exists
        if (realm.where(EventPhoto.class).equalTo("isUploaded", true).findAll().size() != 0) {
            btnGallery.setEnabled(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(photoButtonReceiver);
        realm.close();
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    private View.OnClickListener makePhotoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once the server has marked the visit complete, the photo button only prompts for a
            // new check-in.
            if (Prefs.getBooleanProperty(getActivity(), R.string.isCheckout)) {
                Utils.showLongToast(getActivity(), getString(R.string.text_check_in));
            } else if (permissionCallback != null){
                permissionCallback.onRequestPermission();
            }
        }
    };

    private View.OnClickListener galleryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), GalleryActivity.class));
        }
    };

    public void makePhoto() {
        // A negative stored checkInId means there is no active check-in, so no camera is started.
        if (Prefs.getIntProperty(getActivity(), R.string.checkInId) < 0) {
            Utils.showLongToast(getActivity(), getString(R.string.text_check_in));
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each photo gets its own file, so a cached photo is not overwritten by the next one.
            photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "zopic_sampling_" + System.currentTimeMillis() + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // The result returns to onActivityResult with REQUEST_CAMERA; the image data is in the
            // photoUri file, not in the returned Intent.
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request code, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // If network is not available, just save the path of photo in Realm
                    if (!NetworkUtils.checkNetWork(getActivity())) {
                        // Offline, only the original full-size file path is recorded with
                        // isUploaded false, and no resizing is done.
                        savePhotoToRealm(false);
                        Utils.showLongToast(getActivity(), getString(R.string.text_data_cached));
                        return;
                    }
                    File photoFile;
                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), photoUri);
                        int nw = bitmap.getWidth();
                        int nh = bitmap.getHeight();
                        // A single halving when either side exceeds 700: 4000x3000 becomes
                        // 2000x1500 and 800x600 becomes 400x300, while 700x500 stays as is. Very
                        // large images can therefore still be above 700 after this step.
                        if (nw > 700 || nh > 700) {
                            nw = nw / 2;
                            nh = nh / 2;
                        }
                        // Orientation is read from the original file, which works because photoUri
                        // is a file Uri whose path is a real file path.
                        ExifInterface exifInterface = new ExifInterface(photoUri.getPath());
                        int rotateImage = 0;
                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // Any other orientation value, including the mirrored ones, leaves the
                        // rotation at 0.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotateImage = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotateImage = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotateImage = 90;
                                break;
                        }

                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotateImage);
                        // Scaling comes first, then rotation over the whole scaled image. With 90
                        // or 270 degrees the output dimensions swap, so 2000x1500 comes out as
                        // 1500x2000.
                        bitmap = Bitmap.createScaledBitmap(bitmap, nw, nh, false);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, nw, nh, matrix, false);
                        // The upload copy always goes to the same file name and is overwritten by
                        // each new photo; only the original path is ever recorded in Realm.
                        photoFile = new File(Environment.getExternalStorageDirectory(), "zpic_thumb.jpg");
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                        // Compressed as JPEG at quality 60.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.showLongToast(getActivity(), "Error occured.");
                        return;
                    }

                    Utils.showProgressDialog(getActivity(), getString(R.string.text_photo_uploading));
                    TypedFile photoTypedFile = new TypedFile("image/jpeg", photoFile);
                    // The check-in id is read at send time, so the photo is attached to whichever
                    // check-in is stored at that moment.
                    int checkInId = Prefs.getIntProperty(getActivity(), R.string.checkInId);
                    new ApiHelper(getActivity(), Config.BASE_URL).sendPhoto(checkInId, photoTypedFile, photoSendCallback);
                    break;
            }
        }
    }

    /**
     * Adds one EventPhoto row for the current photoUri path with the given upload flag, with no
     * check for an existing row with the same path. It reopens the default Realm first, because
     * upload callbacks can run after onStop has closed it.
     */
    private void savePhotoToRealm(boolean isUploaded) {
        if (realm.isClosed()) {
            realm = Realm.getDefaultInstance();
        }

        realm.beginTransaction();
        EventPhoto eventPhoto = new EventPhoto();
        eventPhoto.setIsUploaded(isUploaded);
        eventPhoto.setPath(photoUri.getPath());
        realm.copyToRealm(eventPhoto);
        realm.commitTransaction();
    }

    /**
     * On success the photo's path is recorded as uploaded and the gallery is enabled. On failure
     * only network errors keep a record; HTTP or conversion errors leave no Realm row for the
     * photo.
     */
    private Callback<Response> photoSendCallback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            Utils.dismissDialog();
            savePhotoToRealm(true);
            btnGallery.setEnabled(true);
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            // Without a connection the photo is kept for PhotoSendService, as when offline.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                savePhotoToRealm(false);
            }
            Utils.showError(getActivity(), error);
        }
    };

    private View.OnClickListener locationListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When statusCheck returns false, nothing further happens here.
            if (mParent.statusCheck()) {
                if (mParent.getLocation() == null) {
                    Utils.showLongToast(getActivity(), getString(R.string.text_location_not_found));
                    return;
                }
                LocationDialog locationDialog = new LocationDialog();
                Bundle bundle = new Bundle();
                // The dialog receives the parent's current location under the key "location" and
                // reports the choice back through passLocationCallback.
                bundle.putParcelable("location", mParent.getLocation());
                locationDialog.setArguments(bundle);
                locationDialog.setPassLocationCallback(passLocationCallback);
                locationDialog.show(getActivity().getSupportFragmentManager(), "LocationDialog");
            }
        }
    };

    /**
     * The chosen name goes to preferences, so initView can restore the label, while the id is kept
     * only in the locationId field.
     */
    private LocationDialog.PassLocationCallback passLocationCallback = new LocationDialog.PassLocationCallback() {
        @Override
        public void onLocationPass(int locationId, String locationName) {
            Prefs.setStringProperty(getActivity(), R.string.locationName, locationName);
            ActiveFragment.this.locationId = locationId;
            btnLocations.setText(locationName);
        }
    };


    private View.OnClickListener checkInListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in order: network, an event id of at least 1, the parent's status check,
            // a GPS fix, and a chosen location. Only the first one that fails shows its message.
            if (!NetworkUtils.checkNetWork(getActivity())) {
                Utils.showLongToast(getActivity(), getString(R.string.err_network));
            } else if (Prefs.getIntProperty(getActivity(), R.string.eventId) < 1) {
                Utils.showLongToast(getActivity(), getString(R.string.msg_no_task));
            } else if (mParent.statusCheck()) {
                if (mParent.getLocation() == null) {
                    Utils.showLongToast(getActivity(), getString(R.string.msg_invalid_gps));
                } else if (locationId == -1) {
                    Utils.showLongToast(getActivity(), getActivity().getString(R.string.text_pick_location));
                } else {
                    // The progress dialog stays open across both requests; addressResponseCallback
                    // does not dismiss it on success, and checkInResponse closes it.
                    Utils.showProgressDialog(getActivity(), getString(R.string.progress_process));
                    // The coordinates are joined as "latitude,longitude", for example
                    // "12.5,-3.25", and sent to the map service to resolve an address.
                    String latlng = mParent.strLatitude + "," + mParent.strLongitude;
                    Log.d("TAG", latlng);
                    new ApiHelper(getActivity(), Config.MAP_URL).getAddress(latlng, addressResponseCallback);
                }
            }
        }
    };

    private View.OnClickListener checkOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mParent.getLocation();
            if (!NetworkUtils.checkNetWork(getActivity())) {
                Utils.showLongToast(getActivity(), getString(R.string.err_network));
            } else if (Prefs.getIntProperty(getActivity(), R.string.eventId) < 1) {
                Utils.showLongToast(getActivity(), getString(R.string.msg_no_task));
            } else if (realm.where(RealmReport.class).findAll().size() != 0) {
                Utils.showLongToast(getActivity(), getString(R.string.text_reports_uploading));
            } else if (realm.where(EventPhoto.class).equalTo("isUploaded", false).findAll().size() != 0) {
                Utils.showLongToast(getActivity(), getString(R.string.text_photos_uploading));
            } else {
                // The check-out carries the event, the user and the parent's current coordinates,
                // and the stored check-in id is passed with it.
                CheckOut checkout = new CheckOut();
                checkout.event = Prefs.getIntProperty(getActivity(), R.string.eventId);
                checkout.user = Prefs.getIntProperty(getActivity(), R.string.userId);
                checkout.latitude = mParent.strLatitude;
                checkout.longitude = mParent.strLongitude;
                Utils.showProgressDialog(getActivity(), getString(R.string.progress_process));
                ApiHelper apiHelper = new ApiHelper(getActivity(), Config.BASE_URL);
                int checkInId = Prefs.getIntProperty(getActivity(), R.string.checkInId);
                apiHelper.checkOut(checkInId, checkout, checkOutResponseCallback);
            }
        }
    };

    private Callback<AddressResponse> addressResponseCallback = new Callback<AddressResponse>() {
        @Override
        public void success(AddressResponse addressResponse, Response response) {
            // Builds the check-in from stored event and user ids, the coordinates and the resolved
            // address. locationId is read when the response arrives, so a location picked during
            // the request is the one sent.
            CheckIn checkin = new CheckIn();
            checkin.event = Prefs.getIntProperty(getActivity(), R.string.eventId);
            checkin.user = Prefs.getIntProperty(getActivity(), R.string.userId);
            checkin.location = locationId;
            checkin.latitude = mParent.strLatitude;
            checkin.longitude = mParent.strLongitude;
            checkin.address = addressResponse.address;
            new ApiHelper(getActivity(), Config.BASE_URL).checkIn(checkin, checkInResponse);
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(getActivity(), error);
        }
    };

    private Callback<CheckOutResponse> checkOutResponseCallback = new Callback<CheckOutResponse>() {
        @Override
        public void success(CheckOutResponse checkOutResponse, Response response) {
            Utils.dismissDialog();
            // The server's completeFlag is stored as isCheckout, so refreshTimeLabel switches to
            // the checked-out layout only when the server marks the visit complete. The check-in
            // time and location name are cleared.
            Prefs.setStringProperty(getActivity(), R.string.lastSubmitTime, checkOutResponse.lastSubmit);
            Prefs.setStringProperty(getActivity(), R.string.checkOutTime, checkOutResponse.checkOutTime);
            Prefs.setBooleanProperty(getActivity(), R.string.isCheckout, checkOutResponse.completeFlag);
            Prefs.clearPreferences(getActivity(), R.string.checkInTime);
            Prefs.clearPreferences(getActivity(), R.string.locationName);
            btnLocations.setText(getString(R.string.text_locations));
            // onStop may have closed the fragment's Realm while the request ran.
            Realm checkOutRealm = Realm.getDefaultInstance();
            checkOutRealm.beginTransaction();
            // Every photo record is removed, uploaded or not; the image files on storage are not
            // deleted here.
            checkOutRealm.where(EventPhoto.class).findAll().clear();
            checkOutRealm.commitTransaction();
            checkOutRealm.close();
            // Reset so the next check-in requires picking a location again.
            locationId = -1;
            btnGallery.setEnabled(false);
            refreshTimeLabel();
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(getActivity(), error);
        }
    };

    private Callback<CheckInResponse> checkInResponse = new Callback<CheckInResponse>() {
        @Override
        public void success(CheckInResponse checkInResponse, Response response) {
            Utils.dismissDialog();
            // Storing the new check-in id lets makePhoto proceed. Clearing isCheckout and
            // checkOutTime moves refreshTimeLabel into the checked-in layout.
            Prefs.setIntProperty(getActivity(), R.string.checkInId, checkInResponse.checkinId);
            Prefs.setStringProperty(getActivity(), R.string.checkInTime, checkInResponse.checkInTime);
            Prefs.clearPreferences(getActivity(), R.string.checkOutTime);
            Prefs.clearPreferences(getActivity(), R.string.isCheckout);
            refreshTimeLabel();
        }

        @Override
        public void failure(RetrofitError error) {
            Utils.dismissDialog();
            Utils.showError(getActivity(), error);
        }
    };

    /**
     * Lays out the labels and buttons for three states: checked out, checked in (a stored check-in
     * time exists), or neither. getDimension gives pixels, and dividing by density gives the dp
     * value that Utils.dp2px receives; 96 px at density 2 gives 48.
     */
    public void refreshTimeLabel() {
        int checkOutHeight = Utils.dp2px(getActivity(), getResources().getDimension(R.dimen.button_active_height) / getActivity().getResources().getDisplayMetrics().density);
        // Checked out: btnCheckin sits at the bottom and btnCheckout sits above the check-out time
        // label, which shows the stored check-out time.
        if (Prefs.getBooleanProperty(getActivity(), R.string.isCheckout)) {
            lblCheckinTime.setVisibility(View.GONE);
            lblCheckoutTime.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, checkOutHeight);
            mParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnCheckin.setLayoutParams(mParams);
            lblCheckoutTime.setText(printHour(Prefs.getStringProperty(getActivity(), R.string.checkOutTime)));
            RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, checkOutHeight);
            mParams1.addRule(RelativeLayout.ABOVE, R.id.lblCheckoutTime);
            btnCheckout.setLayoutParams(mParams1);
        } else {
            // Checked in: btnCheckin sits above the check-in time label and btnCheckout sits at
            // the bottom, with the check-out label hidden.
            if (!TextUtils.isEmpty(Prefs.getStringProperty(getActivity(), R.string.checkInTime))) {
                lblCheckinTime.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, checkOutHeight);
                mParams.addRule(RelativeLayout.ABOVE, R.id.lblCheckinTime);
                btnCheckin.setLayoutParams(mParams);

                RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, checkOutHeight);
                mParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                btnCheckout.setLayoutParams(mParams1);

                lblCheckinTime.setText(printHour(Prefs.getStringProperty(getActivity(), R.string.checkInTime)));
                lblCheckoutTime.setVisibility(View.GONE);

            } else {
                // With neither time stored, both labels are hidden and the buttons keep whatever
                // layout params they already had.
                lblCheckinTime.setVisibility(View.GONE);
                lblCheckoutTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses a server time in "MM/dd/yy HH:mm" as UTC and prints it as "MM-dd-yyyy HH:mm" in the
     * device's default time zone. For example, 13:05 UTC prints as 15:05 on a device at UTC+2.
     * Text that does not parse, including an empty string, is returned unchanged.
     */
    private String printHour(String strSeverTime) {
        DateFormat formatter;
        Date date;
        String strPrintTime = strSeverTime;
        try {
            formatter = new SimpleDateFormat("MM/dd/yy HH:mm");
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = formatter.parse(strSeverTime);
            formatter = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            strPrintTime = formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strPrintTime;
    }

    /**
     * Like printHour, but it reads a 12-hour time with an AM/PM marker in UTC and writes a
     * day-first, 24-hour time in the device's time zone, so "01:30 PM" UTC becomes 14:30 at UTC+1.
     * Unparsable input is returned as given.
     */
    private String getLocalTime(String strSeverTime) {
        DateFormat formatter;
        Date date;
        long when;

        String strLocalTime = strSeverTime;
        formatter = new SimpleDateFormat("MM/dd/yy hh:mm a");
        try {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = formatter.parse(strSeverTime);
            when = date.getTime();
            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            sdf.setTimeZone(tz);
            String localTime = sdf.format(new Date(when));
            strLocalTime = localTime;
            Log.d("Time: ", strLocalTime);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strLocalTime;
    }

    /**
     * Supplies the activity whose statusCheck, getLocation and coordinate fields the location,
     * check-in and check-out handlers read.
     */
    public void setParentActivity(MainActivity mParent) {
        this.mParent = mParent;
    }

    /**
     * Implemented by the host; its single method is called when the photo button is pressed while
     * the user is not checked out.
     */
    public interface PermissionCallback {
        void onRequestPermission();
    }
}
