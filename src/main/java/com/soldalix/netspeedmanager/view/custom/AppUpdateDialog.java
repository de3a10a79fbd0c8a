/*
 * DialogFragment that shows a version name and a description. The public show overload stores them
 * along with the listener, then shows the dialog under the tag "AppUpdateDialog".
 */
package com.soldalix.netspeedmanager.view.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.soldalix.netspeedmanager.R;

/**
 * 版本更新提示框: 显示新版本号和更新内容, 按钮交给IBtnClickListenerRecall处理
 */
public class AppUpdateDialog extends DialogFragment {

    private String versionName;
    private String versionDesc;
    private IBtnClickListenerRecall mListener;

    /**
     * Use this instead of the plain show, because onCreateView reads the fields set here.
     */
    public void show(String versionName, String versionDesc, FragmentManager manager, IBtnClickListenerRecall listener) {
        this.versionName = versionName;
        this.versionDesc = versionDesc;
        this.mListener = listener;
        show(manager, "AppUpdateDialog");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates dialog_app_update and fills its two text views every time the view is created.
        View view = inflater.inflate(R.layout.dialog_app_update, container, false);
        ((TextView) view.findViewById(R.id.tv_app_update_version)).setText(versionName);
        ((TextView) view.findViewById(R.id.tv_app_update_content)).setText(versionDesc);
        // Neither button dismisses the dialog; the listener decides whether to close it.
        view.findViewById(R.id.tv_app_update_cancelBtn).setOnClickListener(v -> mListener.cancelBtnClickListener());
        view.findViewById(R.id.tv_app_update_okBtn).setOnClickListener(v -> mListener.okBtnClickListener());
        return view;
    }
}
