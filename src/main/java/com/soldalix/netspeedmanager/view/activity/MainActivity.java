/*
 * Hosts the app's three main tabs and checks for an app update. initView creates the home, record
 * and self fragments once, makes each bottom radio button switch to its fragment through
 * switchFragment, selects home by clicking its button, and asks the presenter for version info.
 * statusChange compares the returned version with the installed one and, unless the user chose to
 * ignore that exact version, shows an update dialog. The dialog either opens the download link or
 * skips the version, or finishes the activity when the update is mandatory. An EventBus message of
 * type 105 clears the saved login and opens WxLoginActivity.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.bean.AppVersionBean;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.SharedPreferencesUtil;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.statusbar.QMUIStatusBarHelper;
import com.soldalix.netspeedmanager.view.custom.AppUpdateDialog;
import com.soldalix.netspeedmanager.view.custom.IBtnClickListenerRecall;
import com.soldalix.netspeedmanager.view.fragment.HomeFragment;
import com.soldalix.netspeedmanager.view.fragment.RecordFragment;
import com.soldalix.netspeedmanager.view.fragment.SelfFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<IViewCallback, BasePresentImpl> implements IViewCallback {
    @BindView(R.id.rb_main_bottom_tab_home)
    RadioButton homeBtnRb;
    @BindView(R.id.rb_main_bottom_tab_record)
    RadioButton recordBtnRb;
    @BindView(R.id.rb_main_bottom_tab_self)
    RadioButton selfBtnRb;
    /**
     * Created once in initFragments and reused. switchFragment hides and shows them instead of
     * replacing them, so each keeps its views.
     */
    HomeFragment mHomeFragment;
    RecordFragment mRecordFragment;
    SelfFragment mSelfFragment;


    @Override
    protected void initView() {
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarDarkMode(this);
        initFragments();
        initListener();
        // performClick runs the home listener, which adds home as the first fragment. It must come
        // after initListener, or no fragment would be shown.
        homeBtnRb.performClick();
        // The reply comes to statusChange under the interface name "appVersionUpdate".
        mPresenter.appVersionUpdate("wangsuxiaoguanjia");
    }

    /**
     * The null checks let this run again without creating second instances.
     */
    private void initFragments() {
        if (mHomeFragment == null) {
            mHomeFragment = HomeFragment.newInstance();
        }
        if (mRecordFragment == null) {
            mRecordFragment = RecordFragment.newInstance();
        }
        if (mSelfFragment == null) {
            mSelfFragment = SelfFragment.newInstance();
        }
    }

    private void initListener() {
        homeBtnRb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                switchFragment(mHomeFragment);
            }
        });
        recordBtnRb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                switchFragment(mRecordFragment);
            }
        });
        selfBtnRb.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                switchFragment(mSelfFragment);
            }
        });
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }

    @Override
    public void statusChange(int code, String interfaceName, Object data) {
        showCenterProgressDialog(false);
        if (CommonUtils.interfaceNameIsSame("appVersionUpdate", interfaceName)){
            // Only 2000 counts as success here. Any other code treats data as BaseCallbackData and
            // shows its message.
            if (code == 2000){
                AppVersionBean versionBean = (AppVersionBean) data;
                if (versionBean == null || versionBean.getData() == null){
                    return;
                }
                // Versions compare part by part between the dots: "2.0" is newer than "1.10.0",
                // which is newer than "1.9.9". A non-numeric part throws NumberFormatException.
                String remoteVersionName = versionBean.getData().getVersionName();
                String downloadUrl = versionBean.getData().getDownloadUrl();
                // The dialog is shown only when the remote version is newer and a download link
                // exists. For example, remote "1.2.0" against installed "1.1.9" gives a positive
                // result.
                if(CommonUtils.compareVersion(remoteVersionName, CommonUtils.getVersionCode(this)) > 0 && !CommonUtils.isEmptyString(downloadUrl)){
                    //检查是否设置过忽略更新
                    String ignoreVersionName = SharedPreferencesUtil.getString(this,"ignoreVersion");
                    if (!CommonUtils.isEmptyString(ignoreVersionName) && remoteVersionName.equals(ignoreVersionName)){
                        return;
                    }
                    showUpgradeDialog(versionBean.getData());
                }
            }else {
                String errorTip = ((BaseCallbackData)data).getMsg();
                showToast(errorTip);
            }
        }
    }

    private void showUpgradeDialog(AppVersionBean.DataBean dataBean) {
        final AppUpdateDialog appUpdateDialog = new AppUpdateDialog();
        appUpdateDialog.show(dataBean.getVersionName(),dataBean.getVersionDesc(), getSupportFragmentManager(),
                new IBtnClickListenerRecall() {
                    @Override
                    public void cancelBtnClickListener() {
                        // A mustUpdate value of 1 makes cancelling close the main activity instead
                        // of remembering the version. Any other value stores the version under
                        // "ignoreVersion", which replaces any earlier one.
                        if (dataBean.getMustUpdate() == 1){
                            finish();
                        }else {
                            SharedPreferencesUtil.putString(MainActivity.this,"ignoreVersion",dataBean.getVersionName());
                        }
                        appUpdateDialog.dismiss();
                    }

                    @Override
                    public void okBtnClickListener() {
                        // ACTION_VIEW hands the download link to whatever app handles it.
                        // startActivity throws ActivityNotFoundException if no app can.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(dataBean.getDownloadUrl()));
                        startActivity(intent);
                        appUpdateDialog.dismiss();
                    }
                });
    }


    @Override
    public void showNetworkError(String errorTip) {
        showCenterProgressDialog(false);
        showToast(errorTip);
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
    }

    /**
     * The fragment now shown; it is null until the first switch.
     */
    private Fragment curFragment;
    private void switchFragment(Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // A fragment that is already added is only shown, and the current one is hidden. For
        // example, the first call adds home. Choosing record then hides home and adds record, and
        // choosing home again hides record and shows home.
        if (to.isAdded()) {
            transaction.hide(curFragment).show(to);
        } else {
            if (null != curFragment) {
                transaction.hide(curFragment);
            }
            transaction.add(R.id.fl_main_fragment_container, to);
        }

        // curFragment moves only when the target's class differs. Because each tab uses its own
        // fragment class, this works the same as comparing instances.
        if (null == curFragment) {
            curFragment = to;
        } else if (!curFragment.getClass().getName().equals(to.getClass().getName())) {
            curFragment = to;
        }
        // commitAllowingStateLoss lets the commit run even after the activity's state has been
        // saved, but then this change can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessageHandler(EventMessage event) {
        // Any other message type is ignored. Type 105 clears the saved login data and opens
        // WxLoginActivity with sendIsReLogin set to 1.
        if (event.getMsgType() == 105) {
            //清除登录状态
            CommonUtils.clearLoginData(this);
            Bundle bd = new Bundle();
            bd.putInt("sendIsReLogin",1);
            openActivity(WxLoginActivity.class,bd);
        }
    }
}
