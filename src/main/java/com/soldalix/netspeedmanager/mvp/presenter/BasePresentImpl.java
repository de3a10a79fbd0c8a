/*
 * Sends each backend request through Retrofit and RxJava and hands the parsed reply to the
 * attached view. Each public method builds its call from RetrofitService with the saved login
 * token. Requests with fields also carry a timestamp in seconds and an MD5 signature over the same
 * values. request() then runs the call and delivers the outcome. The view tells replies apart by
 * the interfaceName string, so that string must match exactly what the view compares against.
 */
package com.soldalix.netspeedmanager.mvp.presenter;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.util.Md5Utils;

import com.soldalix.netspeedmanager.base.BasePresenter;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;
import com.soldalix.netspeedmanager.utils.retrofit.RetrofitClient;
import com.soldalix.netspeedmanager.utils.retrofit.RetrofitService;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 后台接口的Presenter: 每个接口的返回以接口名交给界面的statusChange
 */
public class BasePresentImpl extends BasePresenter<IViewCallback> {

    protected Context mContext;

    public BasePresentImpl(IViewCallback view) {
        attachView(view);
        mContext = UiUtils.getContext();
    }

    /**
     * RetrofitClient keeps a single service instance, so mContext only matters on the first call
     * in the process.
     */
    private RetrofitService service() {
        return RetrofitClient.getService(mContext);
    }

    /**
     * Read from stored login data on every call and "" when logged out, so requests still go out,
     * with an empty token.
     */
    private String token() {
        return CommonUtils.getLoginToken(mContext);
    }

    public void appVersionUpdate(String appType) {
        request(service().appVersionUpdate(RetrofitClient.BASE_URL + "app/version", appType), "appVersionUpdate");
    }

    public void login(String openid, String avatar, String nickname) {
        // Read once and reused for both the signature and the sent field; two separate reads could
        // fall in different seconds and differ.
        String timestamp = timestamp();
        // The first argument is null here, where the other requests pass token().
        request(service().login(null, sign(openid, avatar, nickname, timestamp), openid, avatar, nickname, timestamp), "login");
    }

    public void logout() {
        request(service().logout(token()), "logout");
    }

    public void userEdit(String key, String value) {
        String timestamp = timestamp();
        request(service().userEdit(token(), sign(key, value, timestamp), key, value, timestamp), "user/edit");
    }

    public void my() {
        request(service().my(token()), "my");
    }

    public void feedback(String content) {
        String timestamp = timestamp();
        request(service().feedback(token(), sign(content, timestamp), content, timestamp), "feedback");
    }

    public void recordCreate(String name, String download, String upload, String delayed) {
        String timestamp = timestamp();
        request(service().recordCreate(token(), sign(name, download, upload, delayed, timestamp), name, download, upload, delayed, timestamp), "record/create");
    }

    public void recordDelete(int id) {
        String timestamp = timestamp();
        // The int id is signed as its decimal string, so id 42 contributes "42" ahead of the
        // timestamp.
        request(service().recordDelete(token(), sign(String.valueOf(id), timestamp), id, timestamp), "record/delete");
    }

    public void recordList() {
        request(service().recordList(token()), "record/list");
    }

    public void qiNiuToken() {
        request(service().qiNiuToken(token()), "qiniu/token");
    }

    // 在主线程把返回交给仍可用的界面; 401表示登录失效, 发送105事件重新登录
    private <T extends BaseCallbackData> void request(Observable<T> observable, String interfaceName) {
        // The call runs on an IO thread and results arrive on the Android main thread, where the
        // view methods are invoked.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T data) {
                        // The 401 event is posted before the view check, so re-login fires even
                        // with no active view, and the reply is still passed on to the view.
                        if (data.getCode() == 401) {
                            GlobalEventBus.getBus().post(new EventMessage(105));
                        }
                        if (mView != null && mView.isActive()) {
                            mView.statusChange(data.getCode(), interfaceName, data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport and parse failures end here, so the view gets only the generic
                        // message and never a code.
                        LogUtil.e(interfaceName, e);
                        if (mView != null && mView.isActive()) {
                            mView.showNetworkError("网络异常，请检查网络");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private static String timestamp() {
        // Whole seconds since the epoch, for example 1,234,567 ms becomes "1234".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    // 签名: 按接口字段顺序拼接所发送的值(null按""), 最后是timestamp, 取小写MD5
    private static String sign(String... values) {
        // Values are joined with no separator, so sign("k", null, "123") hashes "k123".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (value != null) {
                sb.append(value);
            }
        }
        return Md5Utils.stringMd5(sb.toString());
    }
}
