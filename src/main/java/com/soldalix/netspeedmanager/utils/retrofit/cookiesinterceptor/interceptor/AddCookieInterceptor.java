/*
 * Works as an OkHttp interceptor that looks up the stored cookies for the request's host and adds
 * them as one Cookie header before passing the request down the chain. One lazily created instance
 * keeps the cookie store it was first given.
 */
package com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.interceptor;

import com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils.AbsCookiesUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器：添加cookie
 *
 */

public class AddCookieInterceptor implements Interceptor {

    private static AddCookieInterceptor INSTANCE;
    private static final String COOKIE = "Cookie";
    private AbsCookiesUtil mUtil;

    private AddCookieInterceptor(AbsCookiesUtil util) {
        mUtil = util;
    }

    /**
     * Once the instance exists, the util passed on later calls is ignored.
     */
    public static AddCookieInterceptor getInstance(AbsCookiesUtil util) {
        if (INSTANCE == null) {
            INSTANCE = new AddCookieInterceptor(util);
        }
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String host = chain.request().url().host(), cookies;
        Request original = chain.request();
        // Requests with an empty host, or with no stored cookies for the host, are forwarded
        // unchanged.
        if (host.isEmpty()) {
            return chain.proceed(original);
        }
        Request.Builder builder = original.newBuilder();
        cookies = mUtil.getCookiesListString(host);
        if (cookies.isEmpty()) {
            return chain.proceed(original);
        }
        // addHeader appends, so any Cookie header already on the request is kept alongside this
        // one.
        builder.addHeader(COOKIE, cookies);
        return chain.proceed(builder.build());
    }

}
