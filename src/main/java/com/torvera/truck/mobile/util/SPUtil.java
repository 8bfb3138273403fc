package com.torvera.truck.mobile.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values. A missing string reads as "", a missing int as 0, a missing flag as
 * false.
 */
public class SPUtil {

    private static final String NAME = "truck";

    /**
     * This needs BaseKit.init to have run first.
     */
    private static SharedPreferences sp() {
        return BaseKit.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        // apply writes in the background, and a read that follows straight after still sees the
        // new value.
        sp().edit().putString(key, value).apply();
    }

    public static void save(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static void save(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static int getInt(String key) {
        return sp().getInt(key, 0);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    /**
     * Clears what belongs to the logged-in user. The agreement and the device's push id belong to
     * the device and stay.
     */
    public static void clean() {
        // Both values are read before clear, which would otherwise drop them with the rest.
        boolean agreed = getBoolean("is_agree_service");
        String deviceId = getString("deviceId");
        sp().edit().clear()
                .putBoolean("is_agree_service", agreed)
                .putString("deviceId", deviceId)
                .apply();
    }
}
