/*
 * Base for screens driven by a presenter. onCreate runs the subclass hooks in a fixed order and
 * registers the activity with the app's EventBus when it has a public @Subscribe method. onDestroy
 * undoes those steps. It owns one progress dialog, built lazily with a transparent background, and
 * offers helpers to start other activities with optional extras. Subclasses supply the layout id,
 * the presenter and the view setup.
 */
package com.soldalix.netspeedmanager.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;

import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Activity基类: init() -> setContentView(setLayoutId()) -> ButterKnife绑定 -> setPresenter() -> initView()
 */
public abstract class BaseActivity<V, P extends BasePresenter<V>> extends AppCompatActivity {

    protected P mPresenter;
    private Unbinder mUnbinder;
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(setLayoutId());
        // ButterKnife looks up views in the inflated layout, so binding must follow
        // setContentView; initView runs later, once the bound fields are set.
        mUnbinder = ButterKnife.bind(this);
        // onCreate does not call attachView here, unlike BaseFragment.
        mPresenter = setPresenter();
        initView();
        // Registered after initView, so any event delivered during registration finds the views
        // and the presenter ready.
        if (hasSubscribeMethod(this)) {
            GlobalEventBus.getBus().register(this);
        }
    }

    // setContentView之前的初始化(读取参数、窗口设置等)
    protected void init() {
    }

    protected abstract int setLayoutId();

    protected abstract P setPresenter();

    protected abstract void initView();

    public void showToast(String str) {
        UiUtils.showToast(str, Toast.LENGTH_SHORT);
    }

    // 居中的加载框
    public void showCenterProgressDialog(boolean isShow) {
        if (isShow) {
            // The dialog is built once and reused, and later calls only show or hide it.
            if (mProgressDialog == null) {
                mProgressDialog = new Dialog(this);
                mProgressDialog.setContentView(new ProgressBar(this));
                mProgressDialog.setCanceledOnTouchOutside(false);
                if (mProgressDialog.getWindow() != null) {
                    mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            }
            // Showing a dialog on a finishing activity can fail with a window token error, so the
            // show is skipped then.
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        } else if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    // EventBus只接受带@Subscribe方法的订阅者
    static boolean hasSubscribeMethod(Object subscriber) {
        // getMethods returns public methods, inherited ones included, so a public @Subscribe in a
        // superclass counts and a non-public one does not.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Mirrors the conditional register in onCreate.
        if (GlobalEventBus.getBus().isRegistered(this)) {
            GlobalEventBus.getBus().unregister(this);
        }
        // Dismisses the dialog so it is not left on a destroyed window.
        showCenterProgressDialog(false);
        if (mPresenter != null) {
            // Clears the presenter's view reference, so results that arrive late see null instead
            // of a dead activity.
            mPresenter.detachView();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }
}
