/*
 * On each broadcast it receives, checks connectivity and, if there is a connection, starts
 * PhotoSendService only when Realm holds an EventPhoto whose isUploaded flag is false.
 */
package com.melmezo.girlstask.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melmezo.girlstask.model.realm.EventPhoto;
import com.melmezo.girlstask.service.PhotoSendService;
import com.melmezo.girlstask.utils.NetworkUtils;

import io.realm.Realm;
import io.realm.RealmResults;

public class PhotosReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkUtils.checkNetWork(context)){
            Realm realm = Realm.getDefaultInstance();

            // The query string must match EventPhoto's field name, isUploaded.
            RealmResults<EventPhoto> eventPhotos = realm.where(EventPhoto.class).equalTo("isUploaded", false).findAll();
            if (eventPhotos != null && !eventPhotos.isEmpty()) {
                // The Realm instance is closed on both branches before the service starts, so the
                // results are not read after it closes.
                realm.close();
                context.startService(new Intent(context, PhotoSendService.class));
            }else {
                realm.close();
            }
        }
    }
}
