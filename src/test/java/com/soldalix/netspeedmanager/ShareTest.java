/*
 * Checks how ShareActivity is reached and how it shares. It must open from the Home share icon and
 * from the invite item in the self tab. With no app installed, each of the four targets only shows
 * a toast. With the apps installed, WeChat gets an SDK request, and QQ gets an ACTION_SEND intent
 * carrying the app title, intro and the passed URL or picture. Every tap is read back as the next
 * started activity, and a successful share or the cancel button finishes the screen.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.view.activity.MainActivity;
import com.soldalix.netspeedmanager.view.activity.ShareActivity;
import com.tencent.mm.opensdk.modelmsg.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.*;

/** ShareActivity from the Home icon and the invite item; WeChat by its real SDK, QQ by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the component on the given intent, so callers pass only the extras ("shareCustomUrl" or
     * "shareCustomPic").
     */
    private ShareActivity open(Intent extras) {
        return Robolectric.buildActivity(ShareActivity.class, extras.setClass(app, ShareActivity.class)).setup().get();
    }

    private Intent tap(ShareActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Registers the package with the shadow package manager. Without this call, the WeChat and QQ
     * packages are absent and every share target takes the not-installed path.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void homeIconAndInviteItemOpenIt() throws Exception {
        // Starts the local servers and saves a login built from a backend token, so MainActivity
        // sets up as a logged-in user.
        StandIns.start();
        BackendServer.install();
        CommonUtils.saveLoginDataHandler(app, new Gson().fromJson("{token:'" + BackendServer.login("o7", "n", "")
                + "',user_info:{nickname:'n'}}", LoginCallbackData.DataBean.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.iv_home_share).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.rb_main_bottom_tab_self).performClick();
        idle();
        RecyclerView items = main.findViewById(R.id.rv_fragment_self_itemContent);
        // Walks the list's laid-out children, finds the invite item by its title text and taps it.
        // An item not yet laid out would be missed, and the final check would then fail.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(R.id.tv_self_rv_item_title);
            if ("邀请好友".equals(title.getText().toString())) items.getChildAt(i).performClick();
        }
        assertEquals(ShareActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTargetNeedsItsApp() {
        int[] ids = {R.id.iv_share_weChat, R.id.iv_share_CircleOfFriend, R.id.iv_share_qqFriend, R.id.iv_share_qqSpace};
        // Indexes 0 and 1 are the WeChat targets and 2 and 3 the QQ targets, which selects the
        // expected toast string. Each round opens a fresh screen, and the screen must start
        // nothing and stay open.
        for (int i = 0; i < 4; i++) {
            ShareActivity a = open(new Intent());
            assertNull(tap(a, ids[i]));
            assertEquals(app.getString(i < 2 ? R.string.Share_Msg_WXUnInstall : R.string.Share_Msg_QQUnInstall),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
        }
        ShareActivity a = open(new Intent());
        // Cancel alone finishes the screen without any share app installed.
        tap(a, R.id.actv_share_cancelBtn);
        assertTrue(a.isFinishing());
    }

    @Test
    public void installedAppsGetTheShare() {
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
        String url = "https://share.example/r/1";
        Bitmap pic = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        String title = app.getString(R.string.app_name), intro = app.getString(R.string.AppIntro);

        ShareActivity a = open(new Intent().putExtra("shareCustomUrl", url));
        Intent sent = tap(a, R.id.iv_share_weChat);
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // Rebuilds the SDK request from the intent's extras, the way the receiving app reads it,
        // so scene and message are checked as sent.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // Concatenates title, intro and page URL, so one check covers all three message fields.
        assertEquals(title + intro + url, req.message.title + req.message.description + ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertTrue(a.isFinishing());

        a = open(new Intent().putExtra("shareCustomPic", pic));
        // With only a picture extra, the timeline share carries an image object with non-empty
        // bytes instead of a webpage.
        req = new SendMessageToWX.Req(tap(a, R.id.iv_share_CircleOfFriend).getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertTrue(a.isFinishing());

        int[] ids = {R.id.iv_share_qqFriend, R.id.iv_share_qqSpace};
        for (int i = 0; i < 2; i++) {
            a = open(new Intent().putExtra("shareCustomUrl", url));
            sent = tap(a, ids[i]);
            // The action and target package are joined into one string, so both must match.
            assertEquals(Intent.ACTION_SEND + "com.tencent.mobileqq", sent.getAction() + sent.getPackage());
            assertEquals(title + intro + url, sent.getStringExtra("title") + sent.getStringExtra("summary") + sent.getStringExtra("targetUrl"));
            // The friend target must send req_type 1 and the space target 0: i = 0 gives 1 - 0 =
            // 1, and i = 1 gives 0.
            assertEquals(1 - i, sent.getIntExtra("req_type", -1));
            assertTrue(a.isFinishing());
        }
    }
}
