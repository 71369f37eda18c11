/*
 * Debug logging helpers that tag messages DAU-Config or DAU-Debug for filtering.
 */
package com.jh.utils;

import android.util.Log;

public class DAULogger {
    public static void LogDForConfig(String message) {
        Log.d("DAU-Config", message);
    }

    public static void LogDByDebug(String message) {
        Log.d("DAU-Debug", message);
    }
}
