/*
 * Edits the user's nickname. init reads a title and the current value from the intent extras, and
 * initView shows them and adds a Confirm text button to the title bar. On confirm the text is
 * checked and the presenter is asked to call the "user/edit" interface. The reply comes to
 * statusChange: on code 200 the saved login data gets the new nickname, the result is set to
 * RESULT_OK and the screen closes, and on any other code the server's message is shown.
 * changeNameStr carries the submitted name from the click to updateDbData.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;

public class EditUserInfoActivity extends BaseActivity<IViewCallback, BasePresentImpl> implements IViewCallback{


    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleACTV;
    @BindView(R.id.rl_right_btn)
    RelativeLayout rightLayoutRl;
    @BindView(R.id.et_edit_userInfo_content)
    EditText editContentEt;

    private String editTitleStr;
    private String editContentStr;

    @Override
    protected void init(){
        // initView reads both fields, so they must be filled before it runs. With no extras both
        // stay null, and the screen opens with the layout's own title and an empty field.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            editTitleStr = bundle.getString("sendEditTitleKey");
            editContentStr = bundle.getString("sendEditContentKey");
        }
    }
    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        backBtnIV.setOnClickListener(v ->{
            // The soft keyboard is hidden before finishing so that it closes along with this
            // screen.
            CommonUtils.hideInputSoftKey(this, editContentEt);
            finish();
        });
        if (!CommonUtils.isEmptyString(editTitleStr)){
            titleACTV.setText(editTitleStr);
        }
        if (!CommonUtils.isEmptyString(editContentStr)){
            editContentEt.setText(editContentStr);
        }
        // The Confirm button is built in code and added to the title bar's right slot, which is
        // made visible only here. WRAP_CONTENT width with MATCH_PARENT height lets it fill the
        // bar's height, with the text centred vertically.
        TextView rightBtnTv = new TextView(this);
        rightBtnTv.setText(UiUtils.getString(R.string.Common_Label_Confirm));
        rightBtnTv.setTextSize(16);
        rightBtnTv.setTextColor(UiUtils.getColor(R.color.black_text_404040));
        rightBtnTv.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightBtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rightBtnTv.setLayoutParams(rightBtnLp);
        rightLayoutRl.addView(rightBtnTv);
        rightLayoutRl.setVisibility(View.VISIBLE);
        rightBtnTv.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Stored in the field rather than a local because updateDbData writes this same
                // value once the server accepts it.
                changeNameStr = editContentEt.getText().toString();
                if (TextUtils.isEmpty(changeNameStr)) {
                    showToast("请输入名称");
                    return;
                }
                // Without a sendEditContentKey extra editContentStr is null and any name is new.
                if (changeNameStr.equals(editContentStr)) {
                    showToast("请输入新名称");
                    return;
                }
                sendChangeNickNameCmd(changeNameStr);
            }
        });
    }


    /**
     * The name last sent to the server; updateDbData saves this value after a 200 reply.
     */
    private String changeNameStr;
    private void sendChangeNickNameCmd(String changeNameStr) {
        // The progress dialog stays up until statusChange or showNetworkError hides it.
        showCenterProgressDialog(true);
        // The reply is handled in statusChange under the interface name "user/edit".
        mPresenter.userEdit("nickname",changeNameStr);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    protected BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }
    @Override
    public void statusChange(int code, String interfaceName, Object data) {
        showCenterProgressDialog(false);
        // Replies for any other interface are ignored once the dialog is hidden.
        if (CommonUtils.interfaceNameIsSame("user/edit", interfaceName)) {
            showCenterProgressDialog(false);
            if (code == 200) {
                showToast("昵称修改成功");
                // The saved login data is updated before finishing, and RESULT_OK tells the
                // launching screen that the name changed.
                updateDbData();
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure, data is cast to BaseCallbackData and its message is shown as it is.
                String errorTip = ((BaseCallbackData)data).getMsg();
                showToast(errorTip);
            }
        }
    }

    private void updateDbData() {
        //更新用户信息
        LoginCallbackData.DataBean loginData = CommonUtils.getSaveLoginData(this);
        loginData.getUser_info().setNickname(changeNameStr);
        CommonUtils.saveLoginDataToDb(this, loginData);
    }

    @Override
    public void showNetworkError(String errorTip) {
        // A network failure hides the dialog and shows the message; the user can press Confirm
        // again to retry.
        showCenterProgressDialog(false);
        showToast(errorTip);
    }

    @Override
    public boolean isActive() {
        // Returns false as soon as the activity has begun finishing.
        return !isFinishing();
    }
}
