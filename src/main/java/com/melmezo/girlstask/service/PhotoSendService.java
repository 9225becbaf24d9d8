/*
 * Uploads each locally saved event photo not yet marked uploaded, flags it uploaded in Realm and
 * sends a local PHOTO_ACTION broadcast. A network-kind Retrofit failure ends the run and leaves
 * the remaining photos for a later intent. Any other Retrofit failure deletes that photo's record.
 */
package com.melmezo.girlstask.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melmezo.girlstask.Config;
import com.melmezo.girlstask.Prefs;
import com.melmezo.girlstask.R;
import com.melmezo.girlstask.api.ApiHelper;
import com.melmezo.girlstask.model.realm.EventPhoto;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class PhotoSendService extends IntentService {
    private ApiHelper apiHelper;
    /**
     * The record currently being sent. It is set in the loop before sendPhoto reads its path, and
     * read again in the catch block.
     */
    private EventPhoto eventPhoto;

    private Realm realm;
    public static final String PHOTO_ACTION="PHOTO_SENT_ACTION";

    public PhotoSendService() {
        super(PhotoSendService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent (Intent intent) {
        apiHelper=new ApiHelper(this,Config.BASE_URL);

        realm=Realm.getDefaultInstance();

        // The query results are copied into a standalone list so the set being walked stays fixed
        // while records are changed or removed inside the loop.
        RealmList<EventPhoto> localPhotos=getLocalList();
        for(int i=0;i<localPhotos.size();i++){
            try{
                eventPhoto=localPhotos.get(i);
                sendPhoto();
                realm.beginTransaction();
                eventPhoto.setIsUploaded(true);
                realm.commitTransaction();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PHOTO_ACTION));
            }catch (RetrofitError ex){
                // Network errors close Realm and return, so later photos keep isUploaded false and
                // are retried. Other error kinds remove this record, so it is never retried.
                if (ex.getKind() == RetrofitError.Kind.NETWORK) {
                    realm.close();
                    stopSelf();
                    return;
                }else{
                    realm.beginTransaction();
                    eventPhoto.removeFromRealm();
                    realm.commitTransaction();
                }
            }
        }
        realm.close();
    }

    private RealmList<EventPhoto> getLocalList(){
        RealmResults<EventPhoto> photos=realm.where(EventPhoto.class).equalTo("isUploaded",false).findAll();
        RealmList<EventPhoto> localPhotos=new RealmList<>();
        localPhotos.addAll(photos);
        return localPhotos;
    }

    private void sendPhoto(){
        TypedFile photoTypedFile = new TypedFile("image/jpeg", new File(eventPhoto.getPath()));
        // The photo is filed under the check-in id held in preferences at the time it is sent.
        int checkInId=Prefs.getIntProperty(PhotoSendService.this,R.string.checkInId);
        apiHelper.sendPhotoSync(checkInId,photoTypedFile);
    }
}
