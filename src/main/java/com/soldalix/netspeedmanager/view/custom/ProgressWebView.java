/*
 * WebView that draws a 3dp horizontal ProgressBar across its top edge and keeps link navigation
 * inside itself. The constructor adds the bar as a child at position 0,0. It installs a plain
 * WebViewClient, so followed links load in this view rather than being handed to another app. It
 * also installs a WebChromeClient whose progress callback drives the bar.
 */
package com.soldalix.netspeedmanager.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.soldalix.netspeedmanager.utils.UiUtils;

/**
 * 顶部带加载进度条的WebView, 页面内的链接在本控件中打开
 */
public class ProgressWebView extends WebView {

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dip2px(3), 0, 0));
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and shows for any lower value, so a new page
                // load brings it back.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
