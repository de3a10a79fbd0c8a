/*
 * Plain Dialog with a transparent background that shows one message; an optional listener receives
 * both button clicks.
 */
package com.soldalix.netspeedmanager.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.soldalix.netspeedmanager.R;

/**
 * 确认框: 取消按钮关闭对话框, 确定按钮交给回调
 */
public class ConfirmDialog extends Dialog {

    private IBtnClickListenerRecall mListener;

    public ConfirmDialog(Context context, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.tv_confirm_content)).setText(content);
        // Cancel always dismisses the dialog first and then notifies the listener if one is set.
        findViewById(R.id.tv_confirm_cancelBtn).setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.cancelBtnClickListener();
            }
        });
        // OK does not dismiss, so the listener must close the dialog; with no listener set the
        // click does nothing.
        findViewById(R.id.tv_confirm_okBtn).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.okBtnClickListener();
            }
        });
    }

    /**
     * Can be set after construction, because the click handlers read mListener only when a click
     * happens.
     */
    public void setBtnClickListenerRecall(IBtnClickListenerRecall listener) {
        mListener = listener;
    }
}
