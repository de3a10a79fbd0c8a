/*
 * mView is null before attachView and after detachView, so a presenter has to check it before
 * calling back.
 */
package com.soldalix.netspeedmanager.base;

/**
 * Presenter基类: 持有界面(View)的引用, 界面销毁时解除
 */
public class BasePresenter<V> {

    protected V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
