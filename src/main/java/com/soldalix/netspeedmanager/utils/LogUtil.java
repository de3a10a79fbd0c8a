/*
 * Thin wrappers over android.util.Log that put every message under the single tag
 * "NetSpeedManager".
 */
package com.soldalix.netspeedmanager.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    private static final String TAG = "NetSpeedManager";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
