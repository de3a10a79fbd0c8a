/*
 * Reads and writes strings in one private preferences file. Writes use apply(), which updates
 * memory at once and saves to disk in the background.
 */
package com.soldalix.netspeedmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地键值存储
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "netspeedmanager_prefs";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    // 没有保存时返回""
    public static String getString(Context context, String key) {
        // A stored "" and a missing key look the same to callers.
        return getSp(context).getString(key, "");
    }
}
