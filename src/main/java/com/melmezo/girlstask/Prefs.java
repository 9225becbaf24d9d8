/*
 * Stores and reads per-user values in one private SharedPreferences file named "userinfo". Every
 * key is a string resource id that is turned into its text with context.getString before the file
 * is read or written. When a key is absent, each getter returns a fixed default. Setters and
 * single removals queue their writes with apply, and clearAllPrefs writes at once with commit.
 */
package com.melmezo.girlstask;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Facade over {@link android.content.SharedPreferences SharedPreferences} for
 * storing app-specific, user-specific data.
 */
public class Prefs {

    // defaults to an empty string
    public static String getStringProperty (Context context, int key) {
        String keyString = context.getString(key);
        return Prefs.getPrefs(context).getString(keyString, "");
    }

    /**
     * An absent key yields Integer.MIN_VALUE, so a caller that must tell "unset" from a stored
     * value should check contains first.
     */
    public static int getIntProperty (Context context, int key) {
        String keyString = context.getString(key);
        return Prefs.getPrefs(context).getInt(keyString, Integer.MIN_VALUE);
    }

    public static boolean getBooleanProperty (Context context, int key) {
        String keyString = context.getString(key);
        return Prefs.getPrefs(context).getBoolean(keyString, false);
    }

    /**
     * An absent key yields Long.MIN_VALUE; the same caveat as getIntProperty holds.
     */
    public static long getLongProperty (Context context, int key) {
        String keyString = context.getString(key);
        return Prefs.getPrefs(context).getLong(keyString, Long.MIN_VALUE);
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a read
     * right after this call already sees the new value.
     */
    public static void setStringProperty (Context context, int key, String value) {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        prefs.edit().putString(keyString, value).apply();
    }

    public static void setIntProperty (Context context, int key, int value) {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        prefs.edit().putInt(keyString, value).apply();
    }

    public static void setBooleanProperty (Context context, int key, boolean value) {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        prefs.edit().putBoolean(keyString, value).apply();
    }

    public static void setLongProperty (Context context, int key, long value) {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        prefs.edit().putLong(keyString, value).apply();
    }

    /**
     * Every accessor goes through here, so all keys share the one "userinfo" file, opened private
     * to this app.
     */
    private static SharedPreferences getPrefs (Context context) {
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * commit blocks until the emptied file is written, unlike the apply used by the other writers,
     * and it removes every key in the file.
     */
    public static void clearAllPrefs(Context context) {
        Prefs.getPrefs(context).edit().clear().commit();
    }

    public static void clearPreferences(Context context,int key)
    {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        prefs.edit().remove(keyString).apply();
    }

    /**
     * This returns true even when the stored value equals a getter's default, which makes it the
     * way to detect an unset key.
     */
    public static boolean contains(Context context,int key)
    {
        SharedPreferences prefs = Prefs.getPrefs(context);
        String keyString = context.getString(key);
        return prefs.contains(keyString);
    }
}
