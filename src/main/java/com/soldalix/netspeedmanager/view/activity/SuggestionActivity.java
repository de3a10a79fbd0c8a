/*
 * Feedback screen: the user types a suggestion and submits it through BasePresentImpl.feedback,
 * and the reply arrives in statusChange. The submit handler rejects empty text, shows a progress
 * dialog and then calls the presenter. For the "feedback" interface, statusChange hides the
 * dialog, clears the input on code 200, and otherwise shows the message from the returned
 * BaseCallbackData.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;

public class SuggestionActivity extends BaseActivity<IViewCallback, BasePresentImpl> implements IViewCallback {

    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleACTV;
    @BindView(R.id.et_suggestion_content)
    EditText suggestionContentET;
    @BindView(R.id.actv_suggestion_submitBtn)
    AppCompatTextView submitBtnACTV;


    @Override
    protected int setLayoutId() {
        return R.layout.activity_suggestion;
    }

    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(SuggestionActivity.this);
        backBtnIV.setOnClickListener(v -> {
            // The soft keyboard is hidden before finishing so that it does not stay open over the
            // previous screen.
            CommonUtils.hideInputSoftKey(SuggestionActivity.this,suggestionContentET);
            finish();
        });
        titleACTV.setText(UiUtils.getString(R.string.Self_Label_Suggestion));
        submitBtnACTV.setOnClickListener(v -> {
            String str = suggestionContentET.getText().toString();
            // Only an exactly empty string is rejected; text made only of whitespace is still
            // sent.
            if (str.isEmpty()){
                showToast("请输入内容");
                return;
            }
            showCenterProgressDialog(true);
            mPresenter.feedback(str);
        });
    }


    @Override
    protected BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }

    @Override
    public void statusChange(int code, String interfaceName, Object data) {
        // Callbacks for any other interface name are ignored and leave the progress dialog as it
        // is.
        if (CommonUtils.interfaceNameIsSame("feedback", interfaceName)) {
            showCenterProgressDialog(false);
            if (code == 200){
                suggestionContentET.setText("");
                showToast("您的宝贵已经已经提交成功,感谢您的反馈！");
            }else {
                // For any code other than 200, data must be a BaseCallbackData, and its message is
                // what gets shown.
                showToast(((BaseCallbackData) data).getMsg());
            }
        }
    }

    @Override
    public void showNetworkError(String msg) {
        showToast(msg);
    }

    @Override
    public boolean isActive() {
        // The view counts as inactive as soon as finishing has begun.
        return !isFinishing();
    }
}
