/*
 * Keeps one process-wide wrapper over the private preferences file named liante. init must run
 * once before getSpInstance, which returns null until then. Every getter and setter reads or
 * writes that single file. Writes are applied asynchronously with apply rather than commit.
 */
package com.bradavan.liante.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences: settings switches and per-user cached profile values.
 */
public class Sp {

    private static Sp instance;
    private final SharedPreferences sp;

    private Sp(Context context) {
        sp = context.getSharedPreferences("liante", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new Sp(context);
    }

    public static Sp getSpInstance() {
        return instance;
    }

    public boolean getBoolean(String key) {
        // A key that was never stored reads as false, so every switch starts off.
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    /**
     * Null when nothing is stored under the key.
     */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
