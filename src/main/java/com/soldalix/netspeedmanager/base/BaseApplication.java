/*
 * sContext is set in onCreate, so getContext returns null until the Application has been created.
 * It holds the application context, never an activity.
 */
package com.soldalix.netspeedmanager.base;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口: 保存全局Context, 供UiUtils等静态工具使用
 */
public class BaseApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
