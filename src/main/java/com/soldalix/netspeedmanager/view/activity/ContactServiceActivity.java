/*
 * Shows a contact-service screen whose one action copies a fixed service identifier to the system
 * clipboard. initView styles the status bar, makes the back arrow finish the activity and sets the
 * title. A click on the copy button reaches onClick through ContactServiceActivity_ViewBinding,
 * which debounces it. The screen needs no presenter, so setPresenter returns null.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;

public class ContactServiceActivity extends BaseActivity {
    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleACTV;
    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        backBtnIV.setOnClickListener(v -> finish());
        titleACTV.setText(UiUtils.getString(R.string.Self_Label_ContactService));
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_contact_service;
    }

    @Override
    protected BasePresenter setPresenter() {
        return null;
    }

    @OnClick(R.id.tv_contact_service_copyBtn)
    public void onClick() {
        // The clipboard service is looked up on each click. setPrimaryClip replaces whatever the
        // clipboard held before, and the toast then confirms the copy.
        ClipboardManager cm = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is only the clip's description; the text that is copied is the second argument.
        ClipData clip = ClipData.newPlainText("Label", "ExampleService001");
        cm.setPrimaryClip(clip);
        showToast("复制成功");
    }
}
