/*
 * Static helpers: a connectivity check run before server calls, and readers that turn an absent or
 * JSON-null Gson element into a fixed default instead of throwing.
 */
package com.melmezo.girlstask.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonElement;

/**
 * Network state and null-safe reads of JSON values.
 */
public class NetworkUtils {

    public static boolean checkNetWork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that exists but is not
        // yet connected also counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A missing or JSON-null element reads as -1, which the screens take as "no id".
     */
    public static int getIntSafely(JsonElement element) {
        return isMissing(element) ? -1 : element.getAsInt();
    }

    /**
     * A missing or JSON-null element reads as an empty string.
     */
    public static String getStringSafely(JsonElement element) {
        return isMissing(element) ? "" : element.getAsString();
    }

    /**
     * A missing or JSON-null element reads as 0.
     */
    public static double getDoubleSafely(JsonElement element) {
        return isMissing(element) ? 0 : element.getAsDouble();
    }

    /**
     * Covers both a key absent from its object, where get returns Java null, and an explicit JSON
     * null.
     */
    private static boolean isMissing(JsonElement element) {
        return element == null || element.isJsonNull();
    }
}
