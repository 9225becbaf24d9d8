/*
 * Holds check-in data: address, the event, user and location ids, and the coordinates as strings.
 */
package com.melmezo.girlstask.model.local;

public class CheckIn {

    public String address;
    public int event;
    public String longitude;
    public String latitude;
    public int user;
    public int location;
}
