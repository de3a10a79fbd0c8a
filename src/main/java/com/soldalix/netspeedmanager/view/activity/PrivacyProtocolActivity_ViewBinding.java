/*
 * Binds the activity's single ProgressWebView field, looked up in the window's decor view or in a
 * given root, and throws if the id is missing or has another type. unbind nulls the field and the
 * target, and a second call throws IllegalStateException.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.view.custom.ProgressWebView;

public class PrivacyProtocolActivity_ViewBinding implements Unbinder {
  private PrivacyProtocolActivity target;

  @UiThread
  public PrivacyProtocolActivity_ViewBinding(PrivacyProtocolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyProtocolActivity_ViewBinding(PrivacyProtocolActivity target, View source) {
    this.target = target;

    target.protocolContentWV = Utils.findRequiredViewAsType(source, R.id.wv_protocol_content, "field 'protocolContentWV'", ProgressWebView.class);
  }

  @Override
  public void unbind() {
    PrivacyProtocolActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.protocolContentWV = null;
  }
}
