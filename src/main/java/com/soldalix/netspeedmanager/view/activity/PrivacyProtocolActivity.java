/*
 * Shows one of two protocol web pages in a ProgressWebView. init reads sendProtocolType from the
 * intent extras, and initView loads the matching address. The screen needs no presenter, so
 * setPresenter returns null.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.os.Bundle;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;
import com.soldalix.netspeedmanager.view.custom.ProgressWebView;

public class PrivacyProtocolActivity extends BaseActivity {
    @BindView(R.id.wv_protocol_content)
    ProgressWebView protocolContentWV;

    /**
     * Stays 0 when there are no extras or the key is missing, because getInt defaults to 0.
     */
    private int protocolType = 0;

    @Override
    protected void init(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            protocolType = bundle.getInt("sendProtocolType");
        }
    }
    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // Only 0 loads the first address; any other value, such as 1 or -1, loads the second.
        if(protocolType == 0){
            protocolContentWV.loadUrl("http://protocol.sample-host.example/index.php/yinsixieyi");
        }else {
            protocolContentWV.loadUrl("http://protocol.sample-host.example/index.php/yonghuxieyi");
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_protocol;
    }

    @Override
    protected BasePresenter setPresenter() {
        return null;
    }



}
