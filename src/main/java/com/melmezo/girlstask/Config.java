package com.melmezo.girlstask;

/**
 * App configuration.
 */
public class Config {

    /**
     * No trailing slash, because every ApiInterface path starts with one.
     */
    public static final String BASE_URL = "https://apiv3.fieldservice.example/api/v2";
    public static final String MAP_URL = "https://maps.googleapis.com/maps/api";


}
