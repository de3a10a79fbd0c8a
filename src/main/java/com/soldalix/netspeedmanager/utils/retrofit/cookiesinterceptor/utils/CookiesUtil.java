/*
 * Merges stored cookie strings into one Cookie header value. The pieces are deduplicated and
 * rejoined with ';'.
 */
package com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CookiesUtil extends AbsCookiesUtil {

    public CookiesUtil(Context context, String sharedPreferencesFileName) {
        super(context, sharedPreferencesFileName);
    }

    @Override
    public String encodeCookies(List<String> cookies, String host) {
        StringBuilder sb = new StringBuilder();
        Set<String> set = new HashSet<>();
        for (String cookie : cookies) {
            // For example, ["a=1;b=2", "a=1"] leaves a set {a=1, b=2} and returns "a=1;b=2" in
            // HashSet order. Duplicates match only on exact text, so " b=2" and "b=2" both stay.
            String[] arr = cookie.split(";");
            Collections.addAll(set, arr);
        }
        for (String cookie : set) {
            sb.append(cookie).append(";");
        }
        // Drops the trailing separator. With no cookies the builder is empty and stays so.
        int last = sb.lastIndexOf(";");
        if (last >= 0 && sb.length() - 1 == last) {
            sb.deleteCharAt(last);
        }
        return sb.toString();
    }

}
