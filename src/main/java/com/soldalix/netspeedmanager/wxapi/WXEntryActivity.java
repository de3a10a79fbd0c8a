/*
 * Receives the result of a login authorization from the WeChat SDK and turns it into one event on
 * GlobalEventBus. onCreate and onNewIntent pass the incoming intent to the SDK, which calls back
 * onReq or onResp. onResp exchanges an accepted code for a token over HTTP and finishes the
 * activity straight away. The HTTP reply later reaches the static MyHandler on the main looper,
 * which parses it into a WXTokenInfoBean and posts the outcome.
 */
package com.soldalix.netspeedmanager.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.soldalix.netspeedmanager.utils.wechat.NetworkUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信回调页面（微信授权完成后由微信打开）
 * 通过微信返回的code获取Token，结果以事件107（成功）/108（失败）发送给微信登录页面
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    //微信登录对象
    private IWXAPI api;
    //处理获取Token请求返回的Handler
    private final MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //把微信传回的结果交给SDK解析，回调onReq()/onResp()
        if (!api.handleIntent(getIntent(), this))
            finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent() pointing at the newest callback when an
        // existing instance is reused.
        setIntent(intent);
        // A false return means the SDK could not read the intent as one of its callbacks, so
        // nothing else will finish this screen.
        if (!api.handleIntent(intent, this))
            finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        //本应用不处理微信发来的请求
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        //只处理微信授权（登录）的返回
        if (baseResp instanceof SendAuth.Resp) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                //用户同意授权，通过code获取Token
                String code = ((SendAuth.Resp) baseResp).code;
                // The reply to this authorization_code request is delivered to handler, whose
                // handleMessage reads it from the message data under the key "result".
                NetworkUtil.sendWxAPI(
                        handler,
                        String.format(
                                "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                                "YOUR_WECHAT_APP_ID",
                                "YOUR_WECHAT_APP_SECRET",
                                code
                        ),
                        1
                );
            } else {
                //用户拒绝授权、取消授权或授权出错
                GlobalEventBus.getBus().post(new EventMessage(108));
            }
        }
        // This runs for every response type, including ones that are not SendAuth, and right after
        // the token request starts, so the screen never waits for the network.
        finish();
    }

    /**
     * 处理获取Token的返回（页面关闭后仍在主线程处理）
     */
    private static class MyHandler extends Handler {
        MyHandler() {
            // Tying the handler to the main looper lets it be created as a field initializer on
            // any thread, and it makes the event post from the main thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Exactly one event is posted per reply: type 107 with the filled bean, or type 108
            // with no content.
            EventMessage message = new EventMessage();
            try {
                // A missing "result" string, a body that is not JSON, or any absent key (getString
                // throws when a key is missing) all fall into the catch. An error reply without
                // access_token therefore becomes 108.
                JSONObject jsonObject = new JSONObject(msg.getData().getString("result"));
                WXTokenInfoBean wxTokenInfoBean = new WXTokenInfoBean();
                wxTokenInfoBean.setAccessToken(jsonObject.getString("access_token"));
                wxTokenInfoBean.setOpenId(jsonObject.getString("openid"));
                wxTokenInfoBean.setRefreshToken(jsonObject.getString("refresh_token"));
                wxTokenInfoBean.setScope(jsonObject.getString("scope"));
                message.setMsgType(107);
                message.setContent(wxTokenInfoBean);
            } catch (Exception e) {
                //请求失败或微信返回错误（没有Token）
                message.setMsgType(108);
            }
            GlobalEventBus.getBus().post(message);
        }
    }
}
