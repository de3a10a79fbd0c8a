/*
 * Runs a WeChat sign-in that ends in a login to the app's own server. A click is allowed only
 * after the privacy box is ticked, and it sends an auth request through the WeChat SDK. The token
 * comes back as an event, and the static MyHandler then chains REST calls: check the token,
 * refresh it if needed, then fetch the profile. Each reply arrives as a Message whose what value
 * selects the next step. The static openId, accessToken and refreshToken fields carry state
 * between the event method and the handler, so they must be set before the first request goes out.
 * The profile is posted back as an event and passed to the presenter, whose result arrives in
 * statusChange.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;
import com.soldalix.netspeedmanager.utils.wechat.NetworkUtil;
import com.soldalix.netspeedmanager.wxapi.WXTokenInfoBean;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录
 */
public class WxLoginActivity extends BaseActivity<IViewCallback, BasePresentImpl> implements IViewCallback{
    private static String TAG = "WxLoginActivity";
    /**
     * Static so that MyHandler, itself static, can pass it along with each follow-up request; it
     * is replaced each time init() runs.
     */
    private static MyHandler handler;
    /**
     * Shared by handlerWXOpenId and MyHandler: written from the type 107 event, overwritten after
     * a refresh in case 3, and read to build the userinfo and refresh URLs.
     */
    private static String openId,accessToken,refreshToken,scope;

    //微信登录对象
    private IWXAPI api;
    //是否是重登录
    private boolean isReLogin;

    @BindView(R.id.view_wx_login_loginBtnBg)
    View loginBtnBgView;
    @BindView(R.id.tv_wx_login_loginBtn)
    TextView loginBtnTv;
    @BindView(R.id.tv_wx_login_serviceProtocol)
    TextView serviceProtocolTv;
    @BindView(R.id.tv_wx_login_privacyProtocol)
    TextView privacyProtocolTv;
    @BindView(R.id.cb_wx_login_privacyCb)
    CheckBox privacyCb;

    /**
     * Creating the handler here ties it to the Looper of the thread that calls init(), so the
     * WeChat replies are handled on that thread.
     */
    @Override
    protected void init() {
        //创建微信登录对象并初始化
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        //创建处理微信请求返回的Handler
        handler = new MyHandler(this);

        //获取页面跳转传递的参数
        Bundle bundle = getIntent().getExtras();
        // With no extras isReLogin stays false, so a successful login opens MainActivity; only a
        // sendIsReLogin value of 1 makes success just close this screen.
        if(bundle != null)
            isReLogin = bundle.getInt("sendIsReLogin") == 1;
    }

    @Override
    protected void initView() {
        //设置状态栏透明，填充页面到状态栏下
        QMUIStatusBarHelper.translucent(this);
        //状态栏文字颜色为深色
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        //服务协议
        serviceProtocolTv.setOnClickListener(v -> {
            // Below API 23 (M) this listener does nothing, so the service agreement opens only on
            // M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Bundle bundle = new Bundle();
                // Type 1 asks PrivacyProtocolActivity for the service agreement, while the privacy
                // link below passes 0.
                bundle.putInt("sendProtocolType", 1);
                openActivity(PrivacyProtocolActivity.class, bundle);
            }
        });

        //隐私协议
        privacyProtocolTv.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putInt("sendProtocolType", 0);
            openActivity(PrivacyProtocolActivity.class, bundle);
        });
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wx_login;
    }

    /**
     * Both the background view and the text call this, through debouncing listeners set in the
     * binding class.
     */
    @OnClick({R.id.view_wx_login_loginBtnBg, R.id.tv_wx_login_loginBtn})
    public void wxLoginHandler(){
        //微信授权流程（用户及其服务器需通过微信进行授权等操作）：
        //1、api.sendReq()调用微信授权，以微信授权为窗口打开微信登录页面（如果用户未登录）
        //2、用户在微信登录页面输入账号密码
        //3、微信登录成功后传回APP授权结果（获得用户的code）
        //4、通过code获取Token (在本页面的handlerWXOpenId(EventMessage message)接受到)
        //如果APP想要与用户数据进行交互，则进行如下操作：
        //5、通过Token获得用户信息 (在本页面的handlerWXOpenId(EventMessage message)接受到)
        //6、拿着微信用户信息登录本APP服务器 （mPresenter.login(content.getOpenId(),content.getHeadimgurl(),content.getNickname())）
        //7、服务器校验成功后进入APP首页

        //必须选择了同意隐私协议的情况下才能进行登录
        if(!privacyCb.isChecked()){
            showToast(getString(R.string.Login_Msg_PrivacyTip4));
            return;
        }

        // The dialog stays up until handlerWXOpenId, statusChange or showNetworkError hides it.
        showCenterProgressDialog(true);

        //api在以微信授权为窗口打开微信登录页面
        final SendAuth.Req req = new SendAuth.Req();
        //应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方
        req.state = "none";
        // This only sends the request; the outcome comes back later as an EventMessage to
        // handlerWXOpenId.
        api.sendReq(req);
    }

    /**
     * 获取微信登录信息的返回结果
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerWXOpenId(EventMessage message){
        // Hides the dialog for every event received, before its type is checked.
        showCenterProgressDialog(false);

        // Type 107 carries a WXTokenInfoBean holding the token, which is checked with handler tag
        // 2 before use.
        if(message.getMsgType() == 107){
            //请求微信返回的TOKEN
            WXTokenInfoBean wxTokenInfoBean = (WXTokenInfoBean) message.getContent();
            LogUtil.i("handlerWXOpenId() openid = " + wxTokenInfoBean.getOpenId());

            // Stored in the static fields before any request is sent, so that MyHandler can read
            // them when the check reply arrives.
            accessToken = wxTokenInfoBean.getAccessToken();
            openId = wxTokenInfoBean.getOpenId();
            refreshToken = wxTokenInfoBean.getRefreshToken();
            scope = "scope: " + wxTokenInfoBean.getScope();
            //当token不为空时则使用TOKEN
            if(!TextUtils.isEmpty(wxTokenInfoBean.getAccessToken()) && wxTokenInfoBean.getOpenId() != null){
                //请求微信验证本次TOKEN可用性
                NetworkUtil.sendWxAPI(
                        handler,
                        String.format(
                                "https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s",
                                accessToken,
                                openId
                        ),
                        2
                );
            } else {
                //当Token为空时则提示重试
                showToast("获取Token失败，请重试！");
            }
        } else if(message.getMsgType() == 109){
            //拿着微信返回的用户信息向本地账号系统登录
            WXTokenInfoBean wxTokenInfoBean = (WXTokenInfoBean) message.getContent();
            // Type 109 comes from MyHandler case 4 after the profile is fetched; the presenter's
            // reply arrives in statusChange under the interface name "login".
            mPresenter.login(
                    wxTokenInfoBean.getOpenId(),
                    wxTokenInfoBean.getHeadimgurl(),
                    wxTokenInfoBean.getNickname()
            );
        } else if(message.getMsgType() == 108){
            // Type 108 is posted by MyHandler whenever a WeChat reply cannot be parsed.
            showToast("微信授权失败，请重试！");
        }
    }

    @Override
    protected BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }

    //---------处理本地登录返回------------

    @Override
    public void statusChange(int statusCode, String interfaceName, Object o) {
        // Replies for other interface names are ignored, apart from hiding the dialog.
        showCenterProgressDialog(false);
        if(CommonUtils.interfaceNameIsSame("login",interfaceName)) {
            if (statusCode == 200) {
                // On status 200 the payload is read as a LoginCallbackData; any other status is
                // read as a BaseCallbackData for its message.
                LoginCallbackData loginCallbackData = (LoginCallbackData) o;
                //缓存用户登录数据到本地
                CommonUtils.saveLoginDataHandler(this, loginCallbackData.getData());
                //发送登录成功事件
                GlobalEventBus.getBus().post(new EventMessage(112));
                //关闭登录页面，进入APP
                if (!isReLogin)
                    openActivity(MainActivity.class);
                // Runs in both the relogin and the first-login case, so this screen never stays
                // open after a successful login.
                finish();
            } else {
                BaseCallbackData baseCallbackData = (BaseCallbackData) o;
                showToast(baseCallbackData.getMsg());
            }
        }
    }

    @Override
    public void showNetworkError(String msg) {
        showCenterProgressDialog(false);
        showToast(msg);
    }

    @Override
    public boolean isActive() {
        // Reports false once finish() has been called, for example after a successful login.
        return !isFinishing();
    }
    //---------处理本地登录返回------------

    //---------处理微信REST风格请求返回------------
    /**
     * 整合请求微信请求结果的处理
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WxLoginActivity> activityWR;

        public MyHandler(WxLoginActivity activity) {
            // Holds the activity weakly, so a pending message does not keep the activity
            // reachable.
            activityWR = new WeakReference<WxLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            Bundle bundle = msg.getData();
            // The tag is the one passed to NetworkUtil.sendWxAPI: 2 for the token check, 3 for the
            // refresh, 4 for the user info.
            switch (what) {
                case 2: {//处理检验Token有效性的返回
                    try {
                        // The response body is read from the Bundle under the key "result".
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        //检测Token有效性
                        int errCode = jsonObject.getInt("errcode");
                        // An errcode of 0 means WeChat accepted the token and any other code leads
                        // to the refresh step; a missing errcode throws, which posts type 108.
                        if(errCode == 0){
                            //Token可用则直接向微信请求用户信息
                            String codeUrl = String.format(
                                    "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                    accessToken,openId);
                            // Tag 4 routes the profile reply to the user-info case below.
                            NetworkUtil.sendWxAPI(handler,codeUrl,4);
                        } else {
                            //Token不可用则刷新Token
                            String refreshTokenUrl = String.format(
                                    "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s",
                                    "YOUR_WECHAT_APP_ID",
                                    refreshToken);
                            // Tag 3 routes the new token to the refresh case, which then asks for
                            // the profile with it.
                            NetworkUtil.sendWxAPI(handler,refreshTokenUrl,3);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        // Type 108 makes handlerWXOpenId hide the dialog and show the
                        // authorization-failed toast.
                        GlobalEventBus.getBus().post(new EventMessage(108));
                    }
                    break;
                }
                case 3: {//处理刷新Token后的返回
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // All four keys are required; if any is missing, getString throws and the
                        // flow ends with type 108 instead of a profile request.
                        openId = jsonObject.getString("openid");
                        accessToken = jsonObject.getString("access_token");
                        refreshToken = jsonObject.getString("refresh_token");
                        scope = jsonObject.getString("scope");
                        String codeUrl = String.format(
                                "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",
                                accessToken,openId);
                        //使用新Token向微信请求用户信息
                        NetworkUtil.sendWxAPI(handler,codeUrl,4);
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        GlobalEventBus.getBus().post(new EventMessage(108));
                    }
                    break;
                }
                case 4: {//处理请求用户信息的返回
                    // Catches Exception rather than JSONException, so the
                    // UnsupportedEncodingException that new String(..., "utf-8") can throw also
                    // ends in type 108.
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // The avatar request goes out before the nickname is decoded, so it has
                        // already been sent even if a later step fails.
                        String headImgUrl = jsonObject.getString("headimgurl");
                        //请求微信用户头像
                        NetworkUtil.getImage(handler,headImgUrl,5);

                        //解决获取微信用户中文乱码问题
                        // 按ISO-8859-1误解码的才还原成UTF-8, 其余已是正确的字符
                        String nickname = jsonObject.getString("nickname");
                        String encode = getEncoding(nickname);
                        // Example: "abc" round-trips as ISO-8859-1, so its bytes are re-read as
                        // UTF-8, which leaves ASCII text unchanged. A name with characters outside
                        // Latin-1 fails that round trip, gets another encoding and is kept as it
                        // is.
                        String name = "ISO-8859-1".equals(encode) ? new String(nickname.getBytes(encode),"utf-8") : nickname;

                        //整合获取的用户信息，并进行传递，后续向APP账号系统登录
                        WXTokenInfoBean wxTokenInfoBean = new WXTokenInfoBean();
                        // openId comes from the static field, which after a refresh holds the
                        // value set in case 3.
                        wxTokenInfoBean.setOpenId(openId);
                        wxTokenInfoBean.setNickname(name);
                        wxTokenInfoBean.setHeadimgurl(headImgUrl);

                        EventMessage message = new EventMessage();
                        message.setMsgType(109);
                        message.setContent(wxTokenInfoBean);
                        // Handled by handlerWXOpenId on the main thread as type 109.
                        GlobalEventBus.getBus().post(message);

                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                        GlobalEventBus.getBus().post(new EventMessage(108));
                    }
                    break;
                }
            }
        }
    }

    /**
     * 解决请求微信的用户昵称的中文乱码问题
     * @param str
     * @return
     */
    private static String getEncoding(String str){
        // Order matters: the first charset whose encode-then-decode gives back the original string
        // wins, and ISO-8859-1 is tried first.
        String[] encodes = {"ISO-8859-1", "GB2312", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < encodes.length; i++) {
            try {
                // Characters a charset cannot encode turn into replacement bytes, so the round
                // trip differs and the loop moves on. An exception from an unsupported charset is
                // swallowed and likewise skips that charset.
                if (str.equals(new String(str.getBytes(encodes[i]), encodes[i]))) {
                    return encodes[i];
                }
            }catch (Exception e) {
            }
        }
        // Returned when no charset round-trips; the caller then keeps the nickname unchanged.
        return "";
    }
    //---------处理微信REST风格请求返回------------
}
