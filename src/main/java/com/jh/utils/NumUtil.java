/*
 * Singleton counter whose values persist in SharedPreferences; reportVideo uses it to number each
 * report kind.
 */
package com.jh.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts per key, kept in the app's SharedPreferences from initUtil until clear.
 */
public class NumUtil {
    static final NumUtil instance = new NumUtil();

    SharedPreferences preferences;

    public static NumUtil getInstance() {
        return instance;
    }

    public void initUtil(Context context) {
        preferences = context.getSharedPreferences("DAUNumUtil", Context.MODE_PRIVATE);
    }

    /** Adds one to the key's count and returns the new count. */
    public int addNum(String key) {
        // A key never counted reads as 0, so the first call returns 1; apply updates the in-memory
        // value at once, so the next call sees it.
        int num = preferences.getInt(key, 0) + 1;
        preferences.edit().putInt(key, num).apply();
        return num;
    }

    public void clear() {
        preferences = null;
    }
}
