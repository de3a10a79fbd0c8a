/*
 * Static UI helpers that resolve resources and show toasts through the application context from
 * BaseApplication, so they need no Activity.
 */
package com.soldalix.netspeedmanager.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.soldalix.netspeedmanager.base.BaseApplication;

/**
 * 界面相关的静态工具, Context来自BaseApplication
 */
public class UiUtils {

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    public static void showToast(String str, int duration) {
        Toast.makeText(getContext(), str, duration).show();
    }

    public static int dip2px(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dip at density 2.75 is 27.5, which gives 28
        // px.
        return (int) (dip * density + 0.5f);
    }
}
