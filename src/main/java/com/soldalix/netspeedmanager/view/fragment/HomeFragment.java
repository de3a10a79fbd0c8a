/*
 * Runs a network speed test screen. A start click resets the views, stores network type, name and
 * IP in a new SpeedContentBean, and starts a download test; its end starts an upload test, and the
 * upload's end starts a ping. A one-second main-thread ticker reads the latest speed the SDK
 * callback left in speedContent and writes it to the download or upload labels and the dial
 * pointer, choosing by speedTestType. The progress bar moves through a type-115 message that this
 * fragment posts on the global event bus and receives back in eventMessageHandler. When the ping
 * returns, the label texts are copied into the bean, timestamped and sent to the presenter; errors
 * and onDestroy release the SDK and dispose the subscriptions gathered in mCompositeDisposable.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import cn.obvetro.speedtest.stsdk.PingCallback;
import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.SpeedtestInterface;
import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseFragment;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.SpeedContentBean;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.NSMPresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.NetUtils;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.soldalix.netspeedmanager.view.activity.ShareActivity;
import com.soldalix.netspeedmanager.view.activity.TestDetailActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment<IViewCallback, NSMPresentImpl> implements IViewCallback {
    @BindView(R.id.iv_home_share)
    ImageView shareBtnIv;
    @BindView(R.id.tv_home_startBtn)
    TextView startTestBtnTv;
    @BindView(R.id.tv_home_testResult)
    TextView testResultTv;
    @BindView(R.id.tv_home_downloadSpeedContent)
    TextView downloadSpeedTv;
    @BindView(R.id.tv_home_downloadSpeedUnit)
    TextView downloadUnitTv;
    @BindView(R.id.tv_home_uploadSpeedContent)
    TextView uploadSpeedTv;
    @BindView(R.id.tv_home_uploadSpeedUnit)
    TextView uploadUnitTv;
    @BindView(R.id.iv_home_pointer)
    ImageView pointerIv;
    @BindView(R.id.tv_home_curStatus)
    TextView curSpeedStatusTv;
    @BindView(R.id.tv_home_curSpeedContent)
    TextView curSpeedContentTv;
    @BindView(R.id.tv_home_curSpeedUnit)
    TextView curSpeedUnitTv;
    @BindView(R.id.tv_home_testStatus)
    TextView statusTv;
    @BindView(R.id.pb_home_testContent)
    ProgressBar statusPb;
    @BindView(R.id.view_home_statusGroup)
    Group statusGroup;
    /**
     * last_degree holds the angle where the previous rotation ended, so each new animation starts
     * from the pointer's current position instead of jumping back to zero.
     */
    private int cur_degree = 0, last_degree = 0;//当前度数
    /**
     * 1 while downloading and 2 while uploading; the SDK callback and the ticker both branch on
     * it, and onEnd moves it from 1 to 2.
     */
    private int speedTestType;
    /**
     * Set in getSpeedHandler and cleared by the ping result or errorHandler; startAnimation and
     * isShowStatusView read it, so it must be cleared before they run at the end of a test.
     */
    private boolean isWork;//是否正在工作
    //    没网 无网络
//    WiFi wifi
//    3G 3G
//    2G 2G
//    4G 4G
//    流量 流量
    private String netType = "无网络";
    /**
     * Written by onProcess and read once per second by the ticker, so the display lags by up to a
     * second; the value is in the SpeedUnit.KBps unit requested from the SDK.
     */
    private double speedContent;
    /**
     * Created anew for each test; the result click passes it to TestDetailActivity, so before any
     * test has started the passed value is null.
     */
    private SpeedContentBean mSpeedContentBean;
    private SpeedtestInterface mInterface;
    /**
     * Created lazily by addDisposable and set back to null by stopObservable.
     */
    CompositeDisposable mCompositeDisposable;
    /**
     * Bar position shared by every setProgress stream; reset to 0 when a test starts.
     */
    private int curProgress;
    /**
     * One callback instance serves both the download and the upload phase, told apart by
     * speedTestType.
     */
    private SpeedtestCallback mSpeedTestCallback = new SpeedtestCallback() {
        @Override
        public void onStart() {
            // The download phase moves the bar toward 500 and the upload phase toward 950; the
            // ping result jumps it to 1000.
            if (speedTestType == 1) {
                setProgressEvent(500);
            } else {
                setProgressEvent(950);
            }
        }

        @Override
        public void onProcess(double speed) {
            speedContent = speed;
        }

        @Override
        public void onEnd(double speed) {
            // The fragment was left: nothing to show or go on with.
            if (getView() == null) {
                return;
            }
            // speedTestType must become 2 before getUpload, so that the next onEnd on this same
            // callback takes the ping branch instead of starting another upload.
            if (speedTestType == 1) {
                startAnimation(0);
                speedTestType = 2;
                mInterface.getUpload(mSpeedTestCallback, SpeedUnit.KBps);
            } else if (speedTestType == 2) {
                mInterface.getPing(new PingCallback() {
                    @Override
                    public void onResult(PingData pingData) {
                        if (getView() == null) {
                            return;
                        }
                        // isWork is cleared first so that startAnimation(0) returns the pointer to
                        // 0 and isShowStatusView shows the result text and re-enables the start
                        // button.
                        isWork = false;
                        //测速结束
                        statusPb.setProgress(1000);
                        // The bean stores the formatted label texts, not speedContent, so the
                        // saved result matches what the screen last showed, for example "12.3"
                        // with "MB/s".
                        mSpeedContentBean.setDownloadSpeed(downloadSpeedTv.getText().toString());
                        mSpeedContentBean.setDownloadUnit(downloadUnitTv.getText().toString());
                        mSpeedContentBean.setUploadSpeed(uploadSpeedTv.getText().toString());
                        mSpeedContentBean.setUploadUnit(uploadUnitTv.getText().toString());

                        String content = pingData.getPing() + "ms";
                        mSpeedContentBean.setNetDelay(content);
                        //记录测速时间
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
                        String recordTime = formatter.format(new Date());
                        mSpeedContentBean.setRecordTime(recordTime);
                        //结束测速
                        mInterface.destroy();
                        stopObservable();

                        startAnimation(0);
                        isShowStatusView(false);
                        sendRecordCreateCmd();
                    }

                    @Override
                    public void onError(Exception e) {
                        // A ping failure discards the whole test, including the speeds already
                        // measured.
                        errorHandler();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable t) {
            showToast(t.getMessage());
            errorHandler();
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.fragment_main_home;
    }

    @Override
    public NSMPresentImpl setPresenter() {
        return new NSMPresentImpl(getActivity());
    }

    /**
     * The app creates instances through newInstance; the framework needs this public constructor
     * to recreate the fragment.
     */
    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initView(View view) {
        LogUtil.i("initView()");
        // Without an activity or context, the SDK interface is never created and no listener is
        // attached, so the buttons do nothing.
        if (getActivity() == null || getContext() == null) {
            return;
        }

        //从sdk平台申请的appid 和 appkey
        mInterface = new SpeedtestInterface(getContext(), "YOUR_APP_ID", "YOUR_APP_KEY");

        //跳转分享页面
        shareBtnIv.setOnClickListener(v -> openActivity(ShareActivity.class));
        //点击开始测试按钮事件
        startTestBtnTv.setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops rapid repeat clicks, and getSpeedHandler also
            // disables the button, so a second test cannot start on top of a running one.
            @Override
            public void doClick(View view) {
                startTestSpeedHandler();
            }
        });
        //跳转到测试详情页
        testResultTv.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("sendSpeedContent", mSpeedContentBean);
            openActivity(TestDetailActivity.class, bundle);
        });
    }

    /**
     * initViewContent runs while isWork is still false, so the labels clear and the result view
     * shows; getSpeedHandler then sets isWork and the first tick switches to the status view.
     */
    private void startTestSpeedHandler() {
        initViewContent();

        // A fresh bean per test keeps values from an earlier run, such as a net name when the new
        // lookup is empty, from carrying over.
        mSpeedContentBean = new SpeedContentBean();

        // netType must be filled before the bean and the ticker's status labels read it.
        getNetType();
        mSpeedContentBean.setNetType(netType);
        //网络名称
        String netName = NetUtils.getNetName(getContext());
        // An empty name or address leaves that bean field unset.
        if (!CommonUtils.isEmptyString(netName)) {
            mSpeedContentBean.setNetName(netName);
        }

        //ip地址
        String ipAddress = NetUtils.getIpAddress(getContext());
        if (!CommonUtils.isEmptyString(ipAddress)) {
            mSpeedContentBean.setIpAddress(ipAddress);
        }

        getSpeedHandler();
    }

    private void getSpeedHandler() {
        LogUtil.d("getSpeedHandler()");
        isWork = true;
        startTestBtnTv.setEnabled(false);
        speedTestType = 1;
        curProgress = 0;
        //现在默认开始下载测速，然后上传
        mInterface.getDownload(mSpeedTestCallback, SpeedUnit.KBps);

        // Emits at once and then every second; it runs until stopObservable disposes it, and each
        // tick re-applies the status view from isWork.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (speedTestType == 1) {
                            updateDownloadSpeed();
                            isShowStatusView(isWork);
                            setStats(speedTestType);
                        } else if (speedTestType == 2) {
                            updateUploadSpeed();
                            isShowStatusView(isWork);
                            setStats(speedTestType);
                        }
                        // The pointer follows the raw KB/s value in both phases; for example 2800
                        // KB/s gives 2800 / 56 = 50 degrees.
                        startAnimation((int) speedContent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.e("", e);
                        // An InterruptedException is only logged; any other error ends the test.
                        if (!(e instanceof InterruptedException)) {
                            errorHandler();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Steps the bar one unit every 30 ms from curProgress up to position, on the main thread.
     * Example: going from 500 to 950 makes 450 steps, about 13.5 s. If position is at or below
     * curProgress, the count is zero or negative and the bar does not advance.
     */
    private void setProgress(int position) {
        int count = position - curProgress;
        Observable.intervalRange(0, count, 0, 30L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // Kept so onError can dispose this stream's own subscription.
                    Disposable mDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposable = d;
                        // stopped with the ticker
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Two ranges can overlap: download steps toward 500 may still run when
                        // upload starts steps toward 950, and both increment the shared
                        // curProgress. Each one stops adding once curProgress reaches its own
                        // target.
                        if (curProgress < position) {
                            curProgress++;
                            statusPb.setProgress(curProgress);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDisposable.dispose();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Also toggles the start button, so no new test can start while the status view is showing.
     */
    private void isShowStatusView(boolean isShow) {
        startTestBtnTv.setEnabled(!isShow);
        if (isShow) {
            testResultTv.setVisibility(View.GONE);
            statusGroup.setVisibility(View.VISIBLE);
        } else {
            testResultTv.setVisibility(View.VISIBLE);
            statusGroup.setVisibility(View.GONE);
        }
    }

    private void getNetType() {
        LogUtil.d("getNetType()");
        if (getContext() == null) {
            netType = "";
            return;
        }

        // Codes 1 to 5 map to the labels below; any other code leaves netType at its previous
        // value.
        int state = NetUtils.getNetworkState(getContext());
        switch (state) {
            case 1:
                netType = "WiFi";
                break;
            case 4:
                netType = "4G";
                break;
            case 3:
                netType = "3G";
                break;
            case 2:
                netType = "2G";
                break;
            case 5:
                netType = "流量";
                break;
            default:
                break;
        }
        LogUtil.d("getNetType() netType = " + netType);
    }

    /**
     * Above 1024 KB/s the value is shown in MB/s: 2048 becomes "2.0" with "MB/s", while exactly
     * 1024 stays "1024.0" with "KB/s". Both the live fields and the download fields are written,
     * and onResult later copies the download fields into the bean.
     */
    private void updateDownloadSpeed() {
        String status = "下载(" + netType + ")";
        curSpeedStatusTv.setText(status);
        double content = speedContent;
        String unit = "KB/s";

        if (content > 1024) {
            content = content / 1024;
            unit = "MB/s";
        }

        curSpeedContentTv.setText(String.format(Locale.getDefault(), "%.1f", content));
        downloadSpeedTv.setText(String.format(Locale.getDefault(), "%.1f", content));
        curSpeedUnitTv.setText(unit);
        downloadUnitTv.setText(unit);
    }

    /**
     * Same conversion as updateDownloadSpeed, but it writes the upload fields that onResult
     * copies.
     */
    private void updateUploadSpeed() {
        String status = "上传(" + netType + ")";
        curSpeedStatusTv.setText(status);
        double content = speedContent;
        String unit = "KB/s";

        if (content > 1024) {
            content = content / 1024;
            unit = "MB/s";
        }

        curSpeedContentTv.setText(String.format(Locale.getDefault(), "%.1f", content));
        uploadSpeedTv.setText(String.format(Locale.getDefault(), "%.1f", content));
        curSpeedUnitTv.setText(unit);
        uploadUnitTv.setText(unit);
    }

    private void setStats(int status) {
        if (status == 1) {
            statusTv.setText("下载测速中...");
        } else if (status == 2) {
            statusTv.setText("上传测速中...");
        }
    }

    /**
     * setProgress is not called directly; the message reaches it through eventMessageHandler,
     * which runs on the main thread when this fragment is registered with the bus.
     */
    private void setProgressEvent(int progress) {
        EventMessage msg = new EventMessage();
        msg.setMsgType(115);
        msg.setContent(progress);
        GlobalEventBus.getBus().post(msg);
    }

    /**
     * Reached from SDK callbacks and the ticker; once the view is gone, nothing is touched. isWork
     * is cleared before initViewContent so the reset shows the result view and enables the start
     * button.
     */
    private void errorHandler() {
        LogUtil.d("errorHandler()");
        if (getView() == null) {
            return;
        }
        isWork = false;
        mInterface.destroy();
        stopObservable();
        initViewContent();
    }

    /**
     * Returns the pointer to 0 and empties every speed label; the status view's visibility then
     * follows isWork.
     */
    private void initViewContent() {
        startAnimation(0);
        curSpeedStatusTv.setText("");
        curSpeedContentTv.setText("");
        curSpeedUnitTv.setText("");
        downloadSpeedTv.setText("");
        downloadUnitTv.setText("");
        uploadSpeedTv.setText("");
        uploadUnitTv.setText("");
        isShowStatusView(isWork);
    }

    /**
     * While a test runs, the angle comes from the speed; otherwise it is 0. The pointer rotates
     * about a point at 92% of its width and half its height, and setFillAfter holds the final
     * angle after the one-second animation.
     */
    private void startAnimation(int speed) {
        if (isWork) {
            cur_degree = getDegree(speed);
        } else {
            cur_degree = 0;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(
                last_degree, cur_degree,
                Animation.RELATIVE_TO_SELF, 0.92f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(1000);

        last_degree = cur_degree;

        pointerIv.startAnimation(rotateAnimation);
    }

    /**
     * 0-10M/s 之间转化
     */
    private int getDegree(double speed) {
        int degree;
        // Maps speeds up to 10240 KB/s with integer division by 56, so 5600 gives 100 degrees.
        // Values above 10240 give 180, while zero, negative values and NaN give 0.
        if (speed > 0 && speed <= 10240) {
            degree = ((int) speed) / 56;
        } else if (speed > 10240) {
            degree = 180;
        } else {
            degree = 0;
        }
        // The clamp matters for 10136 to 10240, which divide to 181 or 182.
        if (degree < 0) {
            degree = 0;
        } else if (degree > 180) {
            degree = 180;
        }
        return degree;
    }

    private void sendRecordCreateCmd() {
        // Called only from the ping result, so the bean already holds speeds and delay when this
        // runs.
        if (getContext() == null || mSpeedContentBean == null) {
            return;
        }
        //提交数据到服务器
        mPresenter.recordCreate(mSpeedContentBean.getNetName(),
                mSpeedContentBean.getDownloadSpeed() + mSpeedContentBean.getDownloadUnit(),
                mSpeedContentBean.getUploadSpeed() + mSpeedContentBean.getUploadUnit(),
                mSpeedContentBean.getNetDelay()
        );
    }

    @Override
    public void statusChange(int code, String interfaceName, Object o) {
        // Only the record/create reply is handled. It hides the dialog and returns the bar to 0
        // whatever the code, and for a code other than 200 it shows the message, which requires o
        // to be a BaseCallbackData.
        if (CommonUtils.interfaceNameIsSame("record/create", interfaceName)) {
            showCenterProgressDialog(false);
            statusPb.setProgress(0);
            if (code != 200) {
                showToast(((BaseCallbackData) o).getMsg());
            }
        }
    }

    @Override
    public void showNetworkError(String errorMsg) {
        showCenterProgressDialog(false);
        showToast(errorMsg);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached and resumed.
        return isAdded() && isResumed();
    }

    private void addDisposable(Disposable d) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(d);
    }

    /**
     * A disposed CompositeDisposable rejects additions, so the field is nulled and addDisposable
     * creates a fresh one for the next test.
     */
    private void stopObservable() {
        if (mCompositeDisposable != null && !mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
            mCompositeDisposable = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessageHandler(EventMessage msg) {
        // The content must be an Integer; other message types are ignored.
        if (msg.getMsgType() == 115) {
            setProgress((Integer) msg.getContent());
        }
    }

    /**
     * Stops a running test and disposes the ticker and the bar's steps so nothing touches views
     * after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // mInterface stays null when initView returned early.
        if (mInterface != null) {
            mInterface.destroy();
        }
        stopObservable();
        super.onDestroy();
    }
}
