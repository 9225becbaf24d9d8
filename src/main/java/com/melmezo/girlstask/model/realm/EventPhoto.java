/*
 * Realm-stored record of a photo's file path and whether it has been uploaded. PhotosReceiver
 * queries the isUploaded field by name, so renaming the field breaks that query.
 */
package com.melmezo.girlstask.model.realm;

import io.realm.RealmObject;

public class EventPhoto extends RealmObject {
    private String path;
    private boolean isUploaded;


    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
