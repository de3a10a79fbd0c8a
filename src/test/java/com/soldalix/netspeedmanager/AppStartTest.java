/*
 * Robolectric tests of WelcomeActivity's start-up. It requests six permissions, and after its fade
 * it opens MainActivity when a login is saved or WxLoginActivity otherwise. It opens nothing if
 * back is pressed during the fade, and it shows a toast and stays when a permission is denied.
 * startAfterFade grants or denies the permissions, advances the main looper by 3.1 s and returns
 * whichever intent was started next.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.view.activity.MainActivity;
import com.soldalix.netspeedmanager.view.activity.WelcomeActivity;
import com.soldalix.netspeedmanager.view.activity.WxLoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen asks the permissions, then jumps by the saved login. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Granting all six beforehand means no permission request starts an activity, so the first
     * started intent is the jump itself.
     */
    private static final String[] PERMS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    // the jump is posted with the fade's length; Robolectric runs the fade's frames during setup
    private Intent startAfterFade(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) shadowOf(app).grantPermissions(PERMS);
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowActivity sa = shadowOf(a);
        if (!grant) {
            sa.getNextStartedActivity(); // the system's permission dialog
            ShadowActivity.PermissionsRequest req = sa.getLastRequestedPermission();
            int[] results = new int[req.requestedPermissions.length];
            // Result arrays start filled with 0, which is PERMISSION_GRANTED, so only the last
            // requested permission comes back denied.
            results[results.length - 1] = PackageManager.PERMISSION_DENIED;
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
        }
        // 3100 ms is enough for the posted jump to run. When permission was denied, no jump is
        // expected and null is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        return sa.getNextStartedActivity();
    }

    @Test
    public void savedLoginOpensMain() {
        CommonUtils.saveLoginDataToDb(RuntimeEnvironment.getApplication(),
                new Gson().fromJson("{\"token\":\"t1\",\"user_info\":{\"nickname\":\"n\"}}", LoginCallbackData.DataBean.class));
        assertEquals(MainActivity.class.getName(), startAfterFade(true).getComponent().getClassName());
        // Opening main through a saved login also loads its token into
        // CommonUtils.LAST_LOGIN_TOKEN_CONTENT.
        assertEquals("t1", CommonUtils.LAST_LOGIN_TOKEN_CONTENT);
    }

    @Test
    public void noLoginOpensWxLogin() {
        assertEquals(WxLoginActivity.class.getName(), startAfterFade(true).getComponent().getClassName());
    }

    @Test
    public void backDuringTheFadeOpensNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).create().start().resume();
        c.get().onBackPressed();
        // The activity is destroyed before the clock advances, so the pending jump must not start
        // anything once it fires.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void deniedPermissionToastsAndStays() {
        assertNull(startAfterFade(false));
        assertTrue(ShadowToast.showedToast("权限请求失败请进入设置界面授权"));
    }
}
