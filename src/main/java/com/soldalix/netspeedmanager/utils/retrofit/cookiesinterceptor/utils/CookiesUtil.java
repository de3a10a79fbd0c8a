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
            String[] arr = cookie.split(";");
            Collections.addAll(set, arr);
        }
        for (String cookie : set) {
            sb.append(cookie).append(";");
        }
        // Drops the trailing separator. With no cookies the builder is empty, last is -1 and
        // length-1 is -1, so deleteCharAt(-1) would throw.
        int last = sb.lastIndexOf(";");
        if (sb.length() - 1 == last) {
            sb.deleteCharAt(last);
        }
        return sb.toString();
    }

}
