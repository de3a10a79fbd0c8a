/*
 * Builds the one RetrofitService the app uses, lazily and under a class lock so that concurrent
 * first calls create only one. The OkHttp chain first adds stored cookies, then saves any
 * Set-Cookie headers from each reply. Gson turns response bodies into beans, and the RxJava2
 * adapter lets service methods return Observables.
 */
package com.soldalix.netspeedmanager.utils.retrofit;

import android.content.Context;

import com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.interceptor.AddCookieInterceptor;
import com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils.AbsCookiesUtil;
import com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils.CookiesUtil;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 创建RetrofitService: Gson解析, RxJava2返回, OkHttp带上保存的cookie并保存后台设置的cookie
 */
public class RetrofitClient {

    public static final String BASE_URL = "https://api.sample-host.example/";

    private static RetrofitService sService;

    public static synchronized RetrofitService getService(Context context) {
        if (sService == null) {
            // Cookies live in the "cookies_prefs" file of the first caller's application context;
            // contexts passed on later calls are ignored.
            AbsCookiesUtil cookiesUtil = new CookiesUtil(context.getApplicationContext(), "cookies_prefs");
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(AddCookieInterceptor.getInstance(cookiesUtil))
                    .addInterceptor(chain -> {
                        Response response = chain.proceed(chain.request());
                        List<String> cookies = response.headers("Set-Cookie");
                        // Replies without Set-Cookie keep the host's earlier cookies; a reply with
                        // any replaces the whole stored value for that host.
                        if (!cookies.isEmpty()) {
                            cookiesUtil.saveCookies(chain.request().url().host(), cookies);
                        }
                        return response;
                    })
                    .build();
            sService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(RetrofitService.class);
        }
        return sService;
    }
}
