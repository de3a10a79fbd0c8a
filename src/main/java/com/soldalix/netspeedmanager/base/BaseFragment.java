/*
 * Fragment version of BaseActivity. EventBus registration spans onCreate to onDestroy, while the
 * layout, the ButterKnife binding and the presenter live from onCreateView to onDestroyView. It
 * attaches itself to the presenter as V through an unchecked cast that holds only when the
 * subclass implements V. The progress dialog is borrowed from the host when the host extends
 * BaseActivity, and otherwise the call does nothing.
 */
package com.soldalix.netspeedmanager.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.GlobalEventBus;

/**
 * Fragment基类: 加载setLayoutId()布局, ButterKnife绑定, setPresenter()后把Fragment自身交给Presenter作为View, 再initView(view)
 */
public abstract class BaseFragment<V, P extends BasePresenter<V>> extends Fragment {

    protected P mPresenter;
    private Unbinder mUnbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity's helper, so the same public @Subscribe rule applies.
        if (BaseActivity.hasSubscribeMethod(this)) {
            GlobalEventBus.getBus().register(this);
        }
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(setLayoutId(), container, false);
        mUnbinder = ButterKnife.bind(this, view);
        mPresenter = setPresenter();
        // A null presenter is allowed, and the fragment then runs without one.
        if (mPresenter != null) {
            // Presenter由Activity创建时, 回复也要交给本Fragment
            mPresenter.attachView((V) this);
        }
        initView(view);
        return view;
    }

    protected abstract int setLayoutId();

    protected abstract P setPresenter();

    protected abstract void initView(View view);

    public void showToast(String str) {
        UiUtils.showToast(str, Toast.LENGTH_SHORT);
    }

    // 使用所在Activity的加载框
    public void showCenterProgressDialog(boolean isShow) {
        // instanceof is false for a null host, so a detached fragment skips the call.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?, ?>) getActivity()).showCenterProgressDialog(isShow);
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Detaches together with the view, so a presenter result that arrives after the view is
        // gone finds mView null, even though the fragment may live on and get a new view later.
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        // unbind sets the ButterKnife-bound fields back to null.
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (GlobalEventBus.getBus().isRegistered(this)) {
            GlobalEventBus.getBus().unregister(this);
        }
        super.onDestroy();
    }
}
