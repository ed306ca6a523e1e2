/*
 * Static logging helpers over android.util.Log: info and debug messages go out under one shared
 * tag, or under the caller's own tag for the two-argument info call.
 */
package com.galtetro.support;

import android.util.Log;

/**
 * Logging for the whole app, written to android.util.Log.
 */
public class LogUtils {

    private static final String TAG = "galtetro";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
