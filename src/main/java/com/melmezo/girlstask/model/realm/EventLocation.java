/*
 * Realm-stored place of an event, holding its name, city, street address and coordinates as plain
 * getter and setter pairs, keyed by a unique id.
 */
package com.melmezo.girlstask.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A place of the event where the promoter can check in.
 */
public class EventLocation extends RealmObject {
    /**
     * Realm keeps one row per id value; an id that is never set stays 0, like any Java int.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String city;
    private String address;
    /**
     * Latitude and longitude are 0.0 until set, which is a real point on the map and not a marker
     * for "unknown".
     */
    private double latitude;
    private double longitude;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
