/*
 * Shows a full-screen welcome layout that fades in over animationTime milliseconds. Meanwhile it
 * requests any denied permissions from a fixed list on Android 6.0 and above. Once all are
 * granted, or at once on older versions, judgeNeedJumpView opens MainActivity if a login is saved
 * and WxLoginActivity otherwise. The jump is posted through mHandler, so onDestroy can cancel it.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseActivity;
import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

//欢迎界面

public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.cl_welcome_layout)  ConstraintLayout        contentLayout;

    /**
     * Ties the permission request in checkPermissions to its branch in onRequestPermissionsResult.
     */
    private final int                  REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    // 需要请求的权限
    private ArrayList<String>          needRPDatas;
    // 需要请求的所有权限
    private List<String>               needRequestPermissions = new ArrayList<>();

    /**
     * Set when the fade ends; delayOpenActivity reads it to choose the jump delay.
     */
    private boolean                    animationIsFinish = false;
    /**
     * Used both as the fade duration and as the jump delay while the fade is still running.
     */
    private int                        animationTime = 3000;
    // 延时跳转用, 页面销毁时移除未执行的跳转
    private Handler                    mHandler = new Handler();

    @Override
    protected int setLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void init() {
        // requestWindowFeature only takes effect if called before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 从启动器重新打开已在后台的任务时, 关闭多余的欢迎界面
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                // Only a launcher MAIN intent qualifies, so other starts of this screen are left
                // alone.
                boolean isMainActivity = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null && Intent.ACTION_MAIN.equals(intent.getAction());
                if (isMainActivity) {
                    // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was resumed, so this
                    // extra instance finishes.
                    boolean open = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
                    if (open) {
                        finish();
                    }
                }
            }

        }
    }

    @Override
    protected BasePresenter setPresenter() {
        // This screen makes no server calls, so it needs no presenter.
        return null;
    }

    @Override
    protected void initView() {
        AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
        aa.setDuration(animationTime);
        /**渐变时间**/
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationIsFinish = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // setAnimation attaches the fade to the layout without starting it explicitly; it runs
        // when the view is drawn.
        contentLayout.setAnimation(aa);

        addPermissions();
        checkPermissions();
    }

    private void addPermissions() {
        LogUtil.i("addPermissions()");
        // 外部存储
        needRequestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needRequestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 电话
        needRequestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        // 相机
        needRequestPermissions.add(Manifest.permission.CAMERA);
        // 位置和方向
        needRequestPermissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        needRequestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void checkPermissions() {
        LogUtil.i("checkPermission()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            needRPDatas = checkAllPermissions();
            // checkAllPermissions never returns null, so the size test decides; zero means every
            // permission is already granted.
            if (needRPDatas == null || needRPDatas.size() == 0) {
                // 全部权限都有
                judgeNeedJumpView();
            } else {
                LogUtil.i("onCreate() 请求权限的数量为: " + needRPDatas.size());
                // Only the denied permissions are requested, and the answer arrives with code 124.
                requestPermissions(needRPDatas.toArray(new String[]{}), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            // android 6.0以下不用动态申请权限
            judgeNeedJumpView();
        }
    }

    /**
     * 检查所有需要的权限
     */
    public ArrayList<String> checkAllPermissions() {
        LogUtil.i("checkAllPermissions()");
        // Keeps list order. For example, with only storage granted, the phone, camera and two
        // location permissions remain.
        ArrayList<String> pers = new ArrayList<>();
        for (String per : needRequestPermissions) {
            if (checkMyPermission(per)) {
                pers.add(per);
            }
        }
        return pers;
    }

    /**
     * 检查 permission 是否被拒绝
     */
    private boolean checkMyPermission(String permission) {

        LogUtil.i("checkPermission() permission = " + permission);
        // Returns true when the permission still has to be requested.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        LogUtil.i("onRequestPermissionsResult() requestCode = " + requestCode);
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                boolean allGranted = true;
                // Matches each result to needRPDatas by name and stops at the first denial. Names
                // not in that list are skipped, and an empty result array leaves allGranted true.
                for (int i = 0; i < permissions.length; i++) {
                    String per = permissions[i];
                    if (!allGranted) {
                        break;
                    }
                    for (String rp : needRPDatas) {
                        if (per.equals(rp)) {
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                allGranted = false;
                                break;
                            }
                        }
                    }
                }

                // On denial only a toast is shown and no jump is scheduled, so the screen stays
                // open.
                if (allGranted) {
                    // 这个权限组已经征得用户的同意，执行功能
                    judgeNeedJumpView();
                } else {
                    // 权限被拒绝
                    showToast("权限请求失败请进入设置界面授权");

                }
                break;
        }
    }

    private void judgeNeedJumpView() {
        LogUtil.i("judgeNeedJumpView()");
        if (CommonUtils.isHaveLogin(this)) {
            // The saved token is stored in a static CommonUtils field before the main screen
            // opens.
            CommonUtils.LAST_LOGIN_TOKEN_CONTENT = CommonUtils.getLoginToken(this);

            delayOpenActivity(MainActivity.class);
        } else {

            delayOpenActivity(WxLoginActivity.class);
        }
    }

    private void delayOpenActivity(final Class activityClass) {
        LogUtil.i("delayOpenActivity()");

        int delayMillis = 0;
        // Waits the full animationTime if the fade has not ended, not just the remaining part. A
        // jump decided at 1000 ms therefore fires at 4000 ms; after the fade it posts with zero
        // delay.
        if (!animationIsFinish) {
            delayMillis = animationTime;
        }
        mHandler.postDelayed(() -> {
            openActivity(activityClass);
            // Finishing after opening the next screen keeps back navigation from returning here.
            finish();
        }, delayMillis);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
