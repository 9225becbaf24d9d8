package com.melmezo.girlstask;

/**
 * App configuration.
 */
public class Config {

    /**
     * No trailing slash, because every ApiInterface path starts with one. The system properties
     * girlstask.base_url and girlstask.map_url point the app at other servers.
     */
    public static final String BASE_URL = System.getProperty("girlstask.base_url", "https://apiv3.fieldservice.example/api/v2");
    public static final String MAP_URL = System.getProperty("girlstask.map_url", "https://maps.googleapis.com/maps/api");


}
