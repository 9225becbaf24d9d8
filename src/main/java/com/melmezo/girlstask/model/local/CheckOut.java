/*
 * Holds check-out data: event and user ids plus longitude and latitude strings.
 */
package com.melmezo.girlstask.model.local;

public class CheckOut {

    public int event;
    public String longitude;
    public String latitude;
    public int user;
}
