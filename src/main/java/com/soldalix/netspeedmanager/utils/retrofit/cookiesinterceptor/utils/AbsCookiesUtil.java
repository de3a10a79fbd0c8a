/*
 * Stores cookies per host as one string in a private preferences file and leaves the encoding to
 * encodeCookies in a subclass.
 */
package com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * cookie存储: 按host保存在SharedPreferences文件中, 保存格式由子类的encodeCookies决定
 */
public abstract class AbsCookiesUtil {

    private final SharedPreferences mPreferences;

    public AbsCookiesUtil(Context context, String sharedPreferencesFileName) {
        mPreferences = context.getSharedPreferences(sharedPreferencesFileName, Context.MODE_PRIVATE);
    }

    public abstract String encodeCookies(List<String> cookies, String host);

    // cookies为空时保存空串
    public void saveCookies(String host, List<String> cookies) {
        // Overwrites the host's previous value, so only the latest save survives; apply() writes
        // it to disk in the background.
        mPreferences.edit().putString(host, encodeCookies(cookies, host)).apply();
    }

    // 没有保存的cookie时返回""
    public String getCookiesListString(String host) {
        return mPreferences.getString(host, "");
    }
}
