/*
 * Callback pair that a dialog invokes when its confirm or cancel button is tapped.
 */
package com.soldalix.netspeedmanager.view.custom;

/**
 * 对话框按钮回调
 */
public interface IBtnClickListenerRecall {

    void okBtnClickListener();

    void cancelBtnClickListener();
}
