/*
 * Shows a full-screen panel of share targets and sends either a picture or a web link to WeChat
 * chat, WeChat Moments, a QQ friend or Qzone. onCreate reads an optional bitmap and an optional
 * URL from the launching intent into flags, creates the IWXAPI and Tencent clients, and wires
 * every button to onClick. onClick checks that the needed app is installed, then calls share(17 or
 * 18), qqFriendShare or qqZoneShare. Each of these builds its request from the flags, hands it to
 * the SDK and finishes the activity. QQ outcomes come back through onActivityResult, which
 * forwards them to the Tencent instance so BaseUiListener gets called.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Fallback link, shared by the WeChat and QQ paths whenever no custom URL was passed in.
     */
    private static final String URL_SHARE_WEB = "http://share-host.example/66_20191206111607.jpg";
    /**
     * Image URL sent as the QQ friend picture and as the only Qzone image, whether or not a custom
     * bitmap was supplied.
     */
    private static final String URL_SHARE_IMAGE = "http://share-host.example/55_20191206111615.png";

    @BindView(R.id.iv_share_CircleOfFriend)
    ImageView circleOfFriendBtnIV;
    @BindView(R.id.iv_share_weChat)
    ImageView wechatBtnIV;
    @BindView(R.id.iv_share_qqFriend)
    ImageView qqFriendBtnIV;
    @BindView(R.id.iv_share_qqSpace)
    ImageView qqSpaceBtnIV;
    @BindView(R.id.actv_share_cancelBtn)
    AppCompatTextView cancelBtnACTV;


    private ArrayList<Uri> shareUriData = new ArrayList<>();
    private Tencent mTencent;
    private IWXAPI iwxapi;
    private UserInfo mUserInfo;
    /**
     * Set from the "shareCustomPic" extra; when non-null, WeChat shares this bitmap instead of a
     * web page, while the QQ paths never read it.
     */
    private Bitmap shareBitmap;
    private boolean isShareCustomPic = false;
    /**
     * Holds the "shareCustomUrl" extra and can be null when that key is absent, so the share code
     * tests isShareCustomUrl instead of reading this field directly.
     */
    private String shareCustomUrl = "";
    private boolean isShareCustomUrl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_dialog);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Binding has to follow setContentView, because the views are looked up in the window's
        // decor view.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A non-null bitmap switches WeChat sharing from a web page to an image.
            shareBitmap = bundle.getParcelable("shareCustomPic");
            if (shareBitmap != null) {
                isShareCustomPic = true;
            }
            // A non-empty URL replaces URL_SHARE_WEB as the link target for both WeChat and QQ.
            shareCustomUrl = bundle.getString("shareCustomUrl");
            if (!CommonUtils.isEmptyString(shareCustomUrl)) {
                isShareCustomUrl = true;
            }
        }
        // Both SDK clients are created before initView registers the listeners, so no click can
        // reach a null client.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        initView();
    }

    private void initView() {
        circleOfFriendBtnIV.setOnClickListener(this);
        wechatBtnIV.setOnClickListener(this);
        qqFriendBtnIV.setOnClickListener(this);
        qqSpaceBtnIV.setOnClickListener(this);
        cancelBtnACTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each share button first checks that the target app is installed and shows a toast if it
        // is not; the activity then stays open so another target can be picked.
        switch (v.getId()) {
            case R.id.iv_share_CircleOfFriend:
                if (iwxapi.isWXAppInstalled()) {
                    shareWXSceneTimeline();
                } else {
                    showToast(UiUtils.getString(R.string.Share_Msg_WXUnInstall));
                }
                break;
            case R.id.iv_share_weChat:
                if (iwxapi.isWXAppInstalled()) {
                    shareWXSceneSession();
                } else {
                    showToast(UiUtils.getString(R.string.Share_Msg_WXUnInstall));
                }
                break;
            case R.id.iv_share_qqFriend:
                if (mTencent.isQQInstalled(this)) {
                    qqFriendShare();
                } else {
                    showToast(UiUtils.getString(R.string.Share_Msg_QQUnInstall));
                }
                break;
            case R.id.iv_share_qqSpace:
                if (mTencent.isQQInstalled(this)) {
                    qqZoneShare();
                } else {
                    showToast(UiUtils.getString(R.string.Share_Msg_QQUnInstall));
                }
                break;
            case R.id.actv_share_cancelBtn:
                finish();
                break;
        }
    }

    public void showToast(String str) {
        UiUtils.showToast(str, Toast.LENGTH_SHORT);
    }


    public void shareWXSceneSession() {
        // Scene code 17 is mapped to WXSceneSession inside share().
        share(17);
    }

    public void shareWXSceneTimeline() {
        // Scene code 18 is mapped to WXSceneTimeline inside share().
        share(18);
    }

    // wxScene: 17 分享到微信会话, 18 分享到朋友圈
    private void share(int wxScene) {
        // Media object: an image built from the custom bitmap if one exists, otherwise a web page
        // that points at the custom URL or URL_SHARE_WEB.
        WXMediaMessage msg = new WXMediaMessage();
        if (isShareCustomPic) {
            msg.mediaObject = new WXImageObject(shareBitmap);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            if (isShareCustomUrl) {
                webpage.webpageUrl = shareCustomUrl;
            } else {
                webpage.webpageUrl = URL_SHARE_WEB;
            }
            msg.mediaObject = webpage;
        }
        msg.title = UiUtils.getString(R.string.app_name);
        msg.description = UiUtils.getString(R.string.AppIntro);
        // The logo is decoded anew on every call, because bmpToByteArray(..., true) recycles it
        // after encoding it into thumbData.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo);
        msg.thumbData = bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "img" plus the current milliseconds, for example
        // "img1575600000000", and it uses that prefix even for web-page messages.
        req.transaction = buildTransaction("img");
        req.message = msg;
        // A scene code other than 17 or 18 leaves req.scene unassigned.
        switch (wxScene) {
            case 17:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 18:
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
        }
        // The request is handed to WeChat, then the activity finishes and posts event 113 on
        // GlobalEventBus right away, without waiting for any share result.
        iwxapi.sendReq(req);
        finish();
        //结束传递事件
        GlobalEventBus.getBus().post(new EventMessage(113));
    }

    private String buildTransaction(final String type) {
        // A null type gives the timestamp digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as PNG, which ignores the quality value of 100. When needRecycle is true,
     * the caller's bitmap is recycled after compressing, so it must not be drawn or reused
     * afterwards.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void qqFriendShare() {
        // Builds a link card for a QQ friend: the title and summary come from string resources,
        // the target URL is chosen as for the WeChat web page, and the picture comes from
        // URL_SHARE_IMAGE.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", UiUtils.getString(R.string.app_name));
        params.putString("summary", UiUtils.getString(R.string.AppIntro));
        if (isShareCustomUrl) {
            params.putString("targetUrl", shareCustomUrl);
        } else {
            params.putString("targetUrl", URL_SHARE_WEB);
        }
        params.putString("imageUrl", URL_SHARE_IMAGE);
        // appName carries the package name as returned by CommonUtils.
        params.putString("appName", CommonUtils.getAppPackageName(this));
        params.putInt("cflag", 203);
        mTencent.shareToQQ(this, params, new BaseUiListener());
        finish();
    }


    public void qqZoneShare() {
        // Uses the same title, summary and target URL as qqFriendShare, but imageUrl is a list
        // holding only URL_SHARE_IMAGE, and no appName or cflag is sent.
        Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", UiUtils.getString(R.string.app_name));
        params.putString("summary", UiUtils.getString(R.string.AppIntro));
        if (isShareCustomUrl) {
            params.putString("targetUrl", shareCustomUrl);
        } else {
            params.putString("targetUrl", URL_SHARE_WEB);
        }
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(URL_SHARE_IMAGE);
        params.putStringArrayList("imageUrl", imageUrls);
        mTencent.shareToQzone(this, params, new BaseUiListener());
        finish();
    }

    /**
     * Receives the QQ share outcomes that onActivityResult forwards through mTencent, and shows a
     * toast for completion, error or cancel.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            showToast(UiUtils.getString(R.string.Share_Msg_AuthSuc));
            // The response must be a JSONObject holding openid, access_token and expires_in. A
            // missing key throws JSONException, which is only printed, after the success toast has
            // already been shown.
            JSONObject obj = (JSONObject) response;
            try {
                String openID = obj.getString("openid");
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                // The token is stored on mTencent before getQQToken, so the UserInfo built next
                // uses it.
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                // The user-info callbacks only write log lines; the result is not kept.
                mUserInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(Object o) {
                        LogUtil.i("onComplete");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        LogUtil.i("onError");
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i("分享成功");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // Formats the error message into the failure string resource.
            String errorInfo = String.format(UiUtils.getString(R.string.Share_Msg_AuthFail), uiError.errorMessage);
            showToast(errorInfo);
        }

        @Override
        public void onCancel() {
            showToast(UiUtils.getString(R.string.Share_Msg_AuthCancel));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            // Forwarding lets the SDK dispatch the result to the BaseUiListener that was given to
            // shareToQQ or shareToQzone.
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
