/*
 * Realm-persisted copy of a report's fields, with a getter and a setter for each, plus a timeStamp
 * long set by the caller. ReportsReceiver treats any stored RealmReport as pending work and starts
 * ReportSendService while one exists.
 */
package com.melmezo.girlstask.model.realm;

import io.realm.RealmObject;

public class RealmReport extends RealmObject{
    /**
     * Apart from timeStamp, these fields mirror Report one for one, so a Report can be copied
     * across field by field.
     */
    private int user;
    private String quantity;
    private String target;
    private String note;
    private String type;
    private int event;
    private boolean brief_opened;
    private int product;
    /**
     * Stored as a raw long whose unit is whatever the caller passes to setTimeStamp.
     */
    private long timeStamp;


    public void setTimeStamp(long date) {
        timeStamp=date;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBrief_opened(boolean brief_opened) {
        this.brief_opened = brief_opened;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public int getUser() {
        return user;
    }

    public int getEvent() {
        return event;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getTarget() {
        return target;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public boolean isBrief_opened() {
        return brief_opened;
    }

    public int getProduct() {
        return product;
    }
}
