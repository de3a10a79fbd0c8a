/*
 * Wires WxLoginActivity's annotated fields and its click handler to views found in the layout, and
 * undoes that wiring in unbind(). The constructor must run after the layout is set, since every
 * lookup requires its view to exist. unbind() clears the fields and listeners and may run only
 * once.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class WxLoginActivity_ViewBinding implements Unbinder {
  private WxLoginActivity target;

  private View loginBtnBgClickView;

  private View loginBtnClickView;

  public WxLoginActivity_ViewBinding(WxLoginActivity target) {
    // Uses the window's decor view as the root for all the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public WxLoginActivity_ViewBinding(final WxLoginActivity target, View source) {
    this.target = target;

    View view;
    // Kept as a plain View with no cast, since the field is declared as View.
    view = Utils.findRequiredView(source, R.id.view_wx_login_loginBtnBg, "field 'loginBtnBgView' and method 'wxLoginHandler'");
    target.loginBtnBgView = view;
    loginBtnBgClickView = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so one quick double
    // tap does not call wxLoginHandler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLoginHandler();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wx_login_loginBtn, "field 'loginBtnTv' and method 'wxLoginHandler'");
    // castView fails if the view found is not a TextView.
    target.loginBtnTv = Utils.castView(view, R.id.tv_wx_login_loginBtn, "field 'loginBtnTv'", TextView.class);
    loginBtnClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wxLoginHandler();
      }
    });
    target.serviceProtocolTv = Utils.findRequiredViewAsType(source, R.id.tv_wx_login_serviceProtocol, "field 'serviceProtocolTv'", TextView.class);
    target.privacyProtocolTv = Utils.findRequiredViewAsType(source, R.id.tv_wx_login_privacyProtocol, "field 'privacyProtocolTv'", TextView.class);
    target.privacyCb = Utils.findRequiredViewAsType(source, R.id.cb_wx_login_privacyCb, "field 'privacyCb'", CheckBox.class);
  }

  @Override
  public void unbind() {
    WxLoginActivity target = this.target;
    // A second call throws instead of clearing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginBtnBgView = null;
    target.loginBtnTv = null;
    target.serviceProtocolTv = null;
    target.privacyProtocolTv = null;
    target.privacyCb = null;

    // The click views are held separately from the fields, so their listeners can still be
    // detached after the fields above are nulled.
    loginBtnBgClickView.setOnClickListener(null);
    loginBtnBgClickView = null;
    loginBtnClickView.setOnClickListener(null);
    loginBtnClickView = null;
  }
}
