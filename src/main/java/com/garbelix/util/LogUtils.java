/*
 * Forwards each call to android.util.Log at the matching level, unchanged.
 */
package com.garbelix.util;

import android.util.Log;

/**
 * The SDK's logging, through android.util.Log.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Log.e with a throwable also writes the throwable's stack trace.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
