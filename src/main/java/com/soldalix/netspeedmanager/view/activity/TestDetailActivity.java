/*
 * Displays one speed-test result, passed in the launching intent as a serializable
 * SpeedContentBean under "sendSpeedContent". init reads the bean, and setViewData relies on it
 * having done so. initView gives the top bar the dark theme colour, a white back icon and a white
 * title, hides the divider, then fills the text views from the bean. Both the back button and the
 * test-again button just finish the activity, and no presenter is created.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.bean.SpeedContentBean;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;

/**
 * @Description: 测速结果详情页
 */

public class TestDetailActivity extends BaseActivity {

    @BindView(R.id.include_speed_detail_topBar)
    ConstraintLayout topBarLayout;
    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleACTV;
    @BindView(R.id.view_top_bar_line1)
    View topBarLineView;
    @BindView(R.id.tv_speed_detail_netTypeContent)
    TextView netTypeTv;
    @BindView(R.id.tv_speed_detail_downloadContent)
    TextView downloadSpeedTv;
    @BindView(R.id.tv_speed_detail_downloadUnit)
    TextView downloadUnitTv;
    @BindView(R.id.tv_speed_detail_uploadContent)
    TextView uploadSpeedTv;
    @BindView(R.id.tv_speed_detail_uploadUnit)
    TextView uploadUnitTv;
    @BindView(R.id.tv_speed_detail_testTime)
    TextView testTimeTv;
    @BindView(R.id.tv_speed_detail_netName)
    TextView netNameTv;
    @BindView(R.id.tv_speed_detail_ipAddress)
    TextView ipAddressTv;
    @BindView(R.id.tv_speed_detail_ranking)
    TextView rankingTv;
    @BindView(R.id.tv_speed_detail_testAgainBtn)
    TextView testAgainBtnTv;
    /**
     * Null when the intent has no extras or no bean; in that case setViewData leaves every label
     * as laid out.
     */
    private SpeedContentBean mSpeedContentBean;


    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            // The cast assumes the extra is a SpeedContentBean.
            mSpeedContentBean = (SpeedContentBean) bundle.getSerializable("sendSpeedContent");
        }
    }

    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        topBarLayout.setBackgroundColor(UiUtils.getColor(R.color.main_theme_color_3F4159));
        backBtnIV.setImageResource(R.drawable.ic_white_back);
        backBtnIV.setOnClickListener(v -> finish());
        titleACTV.setTextColor(Color.WHITE);
        titleACTV.setText(UiUtils.getString(R.string.Home_Label_TestDetail));
        //隐藏topBar的分割线
        topBarLineView.setVisibility(View.INVISIBLE);
        //设置数据
        setViewData();
        // Testing again means returning to the previous screen; no test is started here.
        testAgainBtnTv.setOnClickListener(v -> finish());
    }

    private void setViewData() {
        // Without a bean, the labels keep their layout defaults.
        if (mSpeedContentBean==null){
            return;
        }
        netTypeTv.setText(mSpeedContentBean.getNetType());
        downloadSpeedTv.setText(mSpeedContentBean.getDownloadSpeed());
        downloadUnitTv.setText(mSpeedContentBean.getDownloadUnit());
        uploadSpeedTv.setText(mSpeedContentBean.getUploadSpeed());
        uploadUnitTv.setText(mSpeedContentBean.getUploadUnit());
        testTimeTv.setText(mSpeedContentBean.getRecordTime());
        netNameTv.setText(mSpeedContentBean.getNetName());
        ipAddressTv.setText("IP:"+mSpeedContentBean.getIpAddress());
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_test_detail;
    }

    @Override
    protected BasePresenter setPresenter() {
        // No presenter is used, because this screen only displays data and sends no requests.
        return null;
    }
}
