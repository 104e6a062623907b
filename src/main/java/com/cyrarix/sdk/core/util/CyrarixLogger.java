/*
 * Sends the SDK's debug, info and error lines to Android's log under one fixed tag; text messages
 * go through String.format, and Throwables are logged as their string form plus stack trace.
 */
package com.cyrarix.sdk.core.util;

import android.util.Log;

/**
 * The SDK's log, under one tag. Messages are String.format patterns.
 */
public final class CyrarixLogger {

    /**
     * SessionCoordinatorTest reads this tag back through ShadowLog.
     */
    private static final String TAG = "Cyrarix";

    private CyrarixLogger() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void d(Throwable error) {
        Log.d(TAG, String.valueOf(error), error);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, String.format(format, args));
    }

    public static void e(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }
}
