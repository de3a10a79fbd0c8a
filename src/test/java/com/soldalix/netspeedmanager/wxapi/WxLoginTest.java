/*
 * Tests WeChat login through WxLoginActivity. A tap with the privacy box checked starts the WeChat
 * app with a SendAuth request. The helper then plays the WeChat side, sending a response back
 * through the SDK's message channel to WXEntryActivity, which must finish at once. The login then
 * completes in the background against WeChatServer and BackendServer, so the tests poll until the
 * login screen finishes and then check the saved login data. For refused answers they check the
 * toast instead. Every built controller is recorded and destroyed after each test.
 */
package com.soldalix.netspeedmanager.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.view.activity.MainActivity;
import com.soldalix.netspeedmanager.view.activity.WxLoginActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.StandIns;
import standin.WeChatServer;

@RunWith(RobolectricTestRunner.class)
public class WxLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open or login, so close can destroy the activities after each
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void start() throws Exception {
        StandIns.start();
        WeChatServer.install();
        BackendServer.install();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) c.destroy();
    }

    /**
     * The sendIsReLogin extra: 0 is a first login that ends by opening MainActivity, and 1
     * finishes without starting anything.
     */
    private WxLoginActivity open(int reLogin) {
        Intent intent = new Intent(app, WxLoginActivity.class).putExtra("sendIsReLogin", reLogin);
        ActivityController<WxLoginActivity> c = Robolectric.buildActivity(WxLoginActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Taps login with the box checked; the WeChat app (host's part) answers into the app as its SDK does. */
    private WxLoginActivity login(int reLogin, int errCode, String user) {
        WxLoginActivity a = open(reLogin);
        ((CheckBox) a.findViewById(R.id.cb_wx_login_privacyCb)).setChecked(true);
        // The tap must start an activity in the WeChat package whose extras decode as a SendAuth
        // request with the userinfo scope.
        click(a.findViewById(R.id.tv_wx_login_loginBtn));
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        assertEquals("snsapi_userinfo", req.scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // The response returns the request's state unchanged. It carries a server code only when
        // errCode is ERR_OK, and null otherwise.
        resp.state = req.state;
        resp.code = errCode == BaseResp.ErrCode.ERR_OK ? WeChatServer.code(user) : null;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = toWeChat.getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The wrapping context reports the WeChat package as its package name while the SDK sends
        // the message.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer comes from another package, so the activity it resolves to must be exported.
        assertTrue(app.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        opened.add(entry);
        // WXEntryActivity must finish as soon as it has received the response.
        assertTrue(entry.get().isFinishing());
        return a;
    }

    /** A tap; ButterKnife's click debouncing re-enables clicks on the main looper. */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 s, polled every 20 ms, draining the main looper between checks.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private void assertLoggedInAs(String nickname) {
        LoginCallbackData.DataBean saved = CommonUtils.getSaveLoginData(app);
        assertEquals(nickname, saved.getUser_info().getNickname());
        // The saved avatar must start with the WeChat server's head-image path, and the saved
        // token must be one the backend accepts.
        assertTrue(saved.getUser_info().getAvatar().startsWith("https://api.weixin.qq.com/headimg/o"));
        assertTrue(BackendServer.isTokenValid(CommonUtils.getLoginToken(app)));
    }

    @Test
    public void uncheckedPrivacyBoxOnlyToasts() {
        // Taps the button's background view with the box left unchecked: only the privacy toast
        // appears and no activity starts.
        click(open(0).findViewById(R.id.view_wx_login_loginBtnBg));
        assertEquals(app.getString(R.string.Login_Msg_PrivacyTip4), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatAnswerLogsInAndOpensMain() throws Exception {
        WxLoginActivity a = login(0, BaseResp.ErrCode.ERR_OK, "小明");
        await(a::isFinishing);
        assertLoggedInAs("小明");
        // A first login ends by starting MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameWhoseMisreadFormFitsGb2312KeepsItsCharacters() throws Exception {
        await(login(0, BaseResp.ErrCode.ERR_OK, "谱")::isFinishing);
        // This single-character nickname must come back unchanged in the saved login data.
        assertLoggedInAs("谱");
    }

    @Test
    public void invalidTokenIsRefreshedFirst() throws Exception {
        // The flag makes the next token the WeChat server issues invalid. The login must still end
        // saved and valid.
        WeChatServer.expireNextToken = true;
        await(login(0, BaseResp.ErrCode.ERR_OK, "Lily")::isFinishing);
        assertLoggedInAs("Lily");
    }

    @Test
    public void reLoginJustReturns() throws Exception {
        await(login(1, BaseResp.ErrCode.ERR_OK, "Qiang")::isFinishing);
        assertLoggedInAs("Qiang");
        // A re-login finishes and saves the user, but starts no further activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedAnswerToasts() throws Exception {
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED}) {
            // The toast record is cleared for each code, so the await sees this round's toast and
            // not the previous one. The screen must stay open and nothing may be saved.
            ShadowToast.reset();
            WxLoginActivity a = login(0, errCode, null);
            await(() -> "微信授权失败，请重试！".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(a.isFinishing());
            assertNull(CommonUtils.getSaveLoginData(app));
        }
    }
}
