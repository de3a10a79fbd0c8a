/*
 * Thin wrapper over android.util.Log under the one tag stsdk. logError passes the message through
 * String.valueOf, so the message argument is never null.
 */
package cn.obvetro.speedtest.stsdk.util;

import android.util.Log;

/**
 * SDK日志
 */
public class Logger {
    private static final String TAG = "stsdk";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.v(TAG, msg);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
