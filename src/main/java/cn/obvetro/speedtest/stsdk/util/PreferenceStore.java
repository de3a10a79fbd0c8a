/*
 * Wraps the SDK's private SharedPreferences file. Each getInstance call builds a new wrapper, but
 * every wrapper opens the same file through the application context. Missing keys read as 0 or as
 * the empty string. Writes use apply, so a read right after sees the new value while the disk
 * write finishes in the background.
 */
package cn.obvetro.speedtest.stsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的 SharedPreferences
 */
public class PreferenceStore {
    private static final String NAME = "stsdk_preferences";
    private SharedPreferences preferences;

    private PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceStore getInstance(Context context) {
        return new PreferenceStore(context);
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
