package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ SDK's Tencent entry point, not the SDK: QQ counts as installed when the
 * package com.tencent.mobileqq is; a share is a plain ACTION_SEND to that package carrying the
 * share params as extras, and QQ's answer (onActivityResult) reaches the listener. Only what this
 * project calls.
 */
public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final QQToken mQQToken;
    private IUiListener mShareListener;

    private Tencent(String appId) {
        mQQToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // Each call builds a new instance and ignores context; the SDK keeps one shared instance
        // per app id.
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        mShareListener = listener;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(QQ_PACKAGE);
        intent.setType("text/plain");
        intent.putExtras(params);
        activity.startActivityForResult(intent, requestCode);
    }

    // QQ's answer to a share: RESULT_OK completes, anything else cancels
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) || mShareListener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            mShareListener.onComplete(new JSONObject());
        } else {
            mShareListener.onCancel();
        }
        mShareListener = null;
        return true;
    }

    public void setOpenId(String openId) {
        mQQToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mQQToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mQQToken;
    }
}
