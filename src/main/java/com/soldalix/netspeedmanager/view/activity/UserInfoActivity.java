/*
 * Shows the signed-in user's avatar and nickname from the locally saved login data, and lets the
 * user change the avatar, edit the nickname or log out. A new avatar goes through several
 * asynchronous steps. The picker result is handled in onActivityResult, which asks the presenter
 * for an upload token. The token reply in statusChange compresses the image off the main thread
 * and uploads it. The upload callback then sends a user edit, and that reply finally saves and
 * shows the new avatar. photoFilePath and qiniuSaveUrl carry state between these steps, and
 * haveDataChange decides whether leaving the screen posts event 114.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.bean.QiNiuCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.soldalix.netspeedmanager.utils.imageloaderutils.ImageLoadUtils;
import com.soldalix.netspeedmanager.utils.qiniu.QnUploadHelper;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;
import com.qiniu.android.http.ResponseInfo;
import com.zhihu.matisse.Matisse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own presenter view callback, so every server reply arrives in statusChange.
 * It is also the click listener for the avatar and nickname rows.
 */
public class UserInfoActivity extends BaseActivity<IViewCallback, BasePresentImpl> implements IViewCallback, View.OnClickListener {

    @BindView(R.id.iv_back_btn)             ImageView backBtnIV;                //返回按钮

    @BindView(R.id.actv_title_content)      AppCompatTextView   titleACTV;      //标题

    @BindView(R.id.tv_user_info_headerLabel)        TextView     headerLabelTv;           // 头像标签
    @BindView(R.id.iv_user_info_header)             ImageView    userHeaderIv;            // 用户头像
    @BindView(R.id.tv_user_info_nameLabel)          TextView     nameLabelTv;             // 昵称标签
    @BindView(R.id.tv_user_info_nameContent)        TextView     userNameTv;              // 用户昵称
    @BindView(R.id.tv_user_info_logoutBtn)          TextView     logoutBtnTv;             // 登出

    // 用来存储登录返回的Data部分数据
    private LoginCallbackData.DataBean      loginDataBean;

    /**
     * Holds the picked image's local path from the picker result through compression to the final
     * avatar refresh, and is reset to empty once the edit succeeds.
     */
    private                 String      photoFilePath           = "";
    /**
     * Public address of the uploaded avatar. It is written by the upload callback and read when
     * the user/edit reply confirms the change.
     */
    private                 String      qiniuSaveUrl;

    /**
     * Set once the avatar or nickname has changed on this screen; backHandler reads it on exit.
     */
    private boolean haveDataChange = false;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);          // 顶部状态栏透明化
        QMUIStatusBarHelper.setStatusBarLightMode(this);    //将 activity 状态栏的字体颜色更改为黑色。

        // Calls backHandler before finish, so the toolbar back button posts the same change event
        // as the system back key.
        backBtnIV.setOnClickListener(view -> {
            backHandler();
            finish();
        });

        titleACTV.setText(UiUtils.getString(R.string.UserInfo_Label_personInfo));

        setUserInfo();
        initListener();
    }

    // 获取本地保存的用户信息以便填充到相关控件中
    private void setUserInfo() {
        // May be null when nothing is saved. In that case only the default avatar is shown and the
        // nickname text keeps its layout value.
        loginDataBean = CommonUtils.getSaveLoginData(this);
        if (loginDataBean != null) {
            //加载头像
            ImageLoadUtils.loadCircleImageWithUrl(this, loginDataBean.getUser_info().getAvatar(), R.drawable.ic_head_photo_default, userHeaderIv);

            //填充用户昵称
            userNameTv.setText(loginDataBean.getUser_info().getNickname());
        } else {
            userHeaderIv.setImageResource(R.drawable.ic_head_photo_default);
        }
    }

    private void initListener(){
        headerLabelTv.setOnClickListener(this);
        userHeaderIv.setOnClickListener(this);
        nameLabelTv.setOnClickListener(this);
        userNameTv.setOnClickListener(this);
        // The progress dialog opened here is closed by the logout branch of statusChange or by
        // showNetworkError.
        logoutBtnTv.setOnClickListener(view -> {
            showCenterProgressDialog(true);
            mPresenter.logout();
        });
    }


    @Override
    public void onBackPressed() {
        backHandler();
        super.onBackPressed();
    }

    private void backHandler() {
        if (haveDataChange) {
            // Event 114 is posted only when something changed, so listeners are not told to
            // refresh after a visit with no edits.
            GlobalEventBus.getBus().post(new EventMessage(114));
        }
    }

    @Override
    protected BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 202 is the image pick; data must be non-null because the selected path is
        // read from it.
        if (requestCode == 202 && resultCode == RESULT_OK && data != null) {

            // Only the first selected path is used. An empty path stops here, before any upload
            // starts.
            photoFilePath = Matisse.obtainPathResult(data).get(0);
            if (CommonUtils.isEmptyString(photoFilePath)) {
                showToast("获取图片路径失败.");
                return;
            }

            // 通知媒体库扫描所选图片
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + photoFilePath)));

            // 选择图片成功, 上传到七牛云
            showCenterProgressDialog(true);
            // The token arrives later in the qiniu/token branch of statusChange, which reads the
            // photoFilePath set above.
            mPresenter.qiNiuToken();

        } else if(requestCode == 201 && resultCode == RESULT_OK){
            // Request code 201 matches the nickname editor opened in onClick. Its result intent is
            // ignored, and the saved data is reread instead.
            updateNickName();
        }
    }

    /**
     * Dispatches on the interface name. On success data is the typed reply; otherwise it is cast
     * to BaseCallbackData to show the server message. The token branch leaves the progress dialog
     * open on success, because compression and upload still follow.
     */
    @Override
    public void statusChange(int code, String interfaceName, Object data) {

        //获取到七牛云token回调
        if (CommonUtils.interfaceNameIsSame("qiniu/token", interfaceName)) {

            if (code == 200) {

                String qnUploadToken = ((QiNiuCallbackData)data).getData();

                // 将选择图像压缩
                Observable.just(photoFilePath)
                        .map(s -> CommonUtils.compressImage(BitmapFactory.decodeFile(s)))
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<byte[]>() {

                            // Stored so onError and onComplete can dispose the subscription. An
                            // error during decode or compress closes the dialog and is told.
                            Disposable mDisposable;
                            @Override
                            public void onSubscribe(Disposable d) {
                                mDisposable = d;
                            }

                            @Override
                            public void onNext(byte[] imageData) {
                                QnUploadHelper.uploadPic(imageData, qnUploadToken, qnUploadCallBack);
                            }

                            @Override
                            public void onError(Throwable e) {
                                mDisposable.dispose();
                                showCenterProgressDialog(false);
                                showToast(UiUtils.getString(R.string.Common_Msg_PicUploadFail));
                            }

                            @Override
                            public void onComplete() {
                                mDisposable.dispose();
                            }
                        });

            } else {
                // 获取七牛云token失败
                LogUtil.i("获取七牛云token失败.");
                showCenterProgressDialog(false);
                showToast(((BaseCallbackData)data).getMsg());
            }

        } else if (CommonUtils.interfaceNameIsSame("user/edit", interfaceName)) {
            showCenterProgressDialog(false);
            if (code == 200) {

                // Writes the new avatar address into the saved login data, so later reads such as
                // setUserInfo show it.
                haveDataChange = true;
                loginDataBean.getUser_info().setAvatar(qiniuSaveUrl);
                CommonUtils.saveLoginDataToDb(this, loginDataBean);

                // 修改头像成功后调用
                ImageLoadUtils.loadCircleImageWithUrl(this, photoFilePath, 0, userHeaderIv);

                photoFilePath = "";
                showToast("头像修改成功");
            } else {
                showToast(((BaseCallbackData)data).getMsg());
            }
        } else if (CommonUtils.interfaceNameIsSame("logout", interfaceName)) {
            showCenterProgressDialog(false);
            if (code == 200) {
                // Saved login data is cleared before event 106 is posted and the screen finishes.
                CommonUtils.clearLoginData(this);
                GlobalEventBus.getBus().post(new EventMessage(106));
                finish();
            } else {
                showToast(((BaseCallbackData)data).getMsg());
            }
        }

    }

    @Override
    public void showNetworkError(String message) {
        showCenterProgressDialog(false);
        showToast(message);
    }

    @Override
    public boolean isActive() {
        // Reports the screen as inactive once it is finishing.
        return !isFinishing();
    }

    /**
     * Each ending path of the upload either chains into sendEditCmd or closes the dialog with a
     * failure toast. Progress is only logged.
     */
    private QnUploadHelper.UploadCallBack qnUploadCallBack = new QnUploadHelper.UploadCallBack() {
        @Override
        public void uploadSuccess(String url) {
            LogUtil.i("uploadSuccess() url = " + url);
            // The returned key is appended to a fixed CDN base. An empty or null key skips the
            // edit request and reports failure instead.
            qiniuSaveUrl = "http://cdn.example/" + url;
            if (url != null && !url.isEmpty()) {
                sendEditCmd(qiniuSaveUrl);
            } else {
                showCenterProgressDialog(false);
                showToast(UiUtils.getString(R.string.Common_Msg_PicUploadFail));
            }
        }

        /**
         * 进度改变
         */
        @Override
        public void uploadProgress(String key, double percent) {
            LogUtil.i("uploadProgress() key = " + key + "; percent = " + percent);
        }

        /**
         * 上传失败
         */
        @Override
        public void uploadFail(String key, ResponseInfo info) {
            LogUtil.i("uploadFail() key = " + key + "; info = " + info);
            showCenterProgressDialog(false);
            showToast(UiUtils.getString(R.string.Common_Msg_PicUploadFail));
        }
    };

    /**
     * Reopens the progress dialog and asks the presenter to set the avatar field; the reply comes
     * back in the user/edit branch of statusChange.
     */
    private void sendEditCmd(String url) {
        showCenterProgressDialog(true);
        mPresenter.userEdit("avatar", url);
    }

    /**
     * Rereads the saved login data, so the label shows whatever is stored now. haveDataChange is
     * set even when nothing is saved.
     */
    private void updateNickName() {
        haveDataChange = true;

        loginDataBean = CommonUtils.getSaveLoginData(this);
        if (loginDataBean != null) {
            //填充用户昵称
            userNameTv.setText(loginDataBean.getUser_info().getNickname());
        }
    }

    @Override
    public void onClick(View v){

        switch (v.getId()) {
            case R.id.tv_user_info_headerLabel:
            case R.id.iv_user_info_header:
                // The avatar label and the avatar image both open the same picture dialog.
                CommonUtils.showTakePictureAndAlbumDialogNew(this);
                break;
            case R.id.tv_user_info_nameLabel:
            case R.id.tv_user_info_nameContent:
                // Sends the editor a title and the current nickname text. Request code 201 routes
                // its result to updateNickName.
                Bundle bundle = new Bundle();
                bundle.putString("sendEditTitleKey", "昵称编辑");
                bundle.putString("sendEditContentKey", userNameTv.getText().toString());
                openActivityForResult(EditUserInfoActivity.class, bundle, 201);
                break;
        }
    }
}
