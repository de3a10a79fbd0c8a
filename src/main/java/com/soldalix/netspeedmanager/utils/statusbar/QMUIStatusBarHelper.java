/*
 * Adjusts status bar flags on an Activity's window. Each method keeps the existing system UI flags
 * by OR-ing or masking rather than replacing them.
 */
package com.soldalix.netspeedmanager.utils.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏: 透明化并让内容延伸到状态栏下, 切换状态栏文字的深浅色
 */
public class QMUIStatusBarHelper {

    public static void translucent(Activity activity) {
        // setStatusBarColor exists only from API 21, so on older devices this call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // Layout fullscreen with layout stable lets content draw under the status bar.
        // FLAG_TRANSLUCENT_STATUS is cleared because while it is set, the transparent color would
        // not apply.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // 状态栏文字为深色
    public static void setStatusBarLightMode(Activity activity) {
        // The light status bar flag exists only from API 23, so older devices keep their default
        // icon color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 状态栏文字为白色
    public static void setStatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
