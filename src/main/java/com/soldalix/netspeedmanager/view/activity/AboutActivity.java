/*
 * Shows an about screen with a title and a version line. initView sets a translucent status bar
 * with light mode, makes the back arrow finish the activity, and fills both text views. The screen
 * needs no presenter, so setPresenter returns null.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleACTV;
    @BindView(R.id.actv_about_version)
    AppCompatTextView versionContentACTV;

    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Finishing closes only this activity, and the screen below it in the back stack comes
        // back.
        backBtnIV.setOnClickListener(v ->finish());
        titleACTV.setText(UiUtils.getString(R.string.Self_Label_About));
        // The version text is a fixed prefix with CommonUtils.getVersionCode's result for this
        // context appended.
        String version = "版本"+CommonUtils.getVersionCode(this);
        versionContentACTV.setText(version);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected BasePresenter setPresenter() {
        return null;
    }
}
