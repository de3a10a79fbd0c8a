/*
 * Binds MainActivity's three bottom tab buttons from the window's decor view or from a given root.
 * It throws if any id is missing or the view is not a RadioButton. unbind clears the three fields
 * and the target, and a second call throws IllegalStateException. No click listeners are set here,
 * because MainActivity adds its own in initListener.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.homeBtnRb = Utils.findRequiredViewAsType(source, R.id.rb_main_bottom_tab_home, "field 'homeBtnRb'", RadioButton.class);
    target.recordBtnRb = Utils.findRequiredViewAsType(source, R.id.rb_main_bottom_tab_record, "field 'recordBtnRb'", RadioButton.class);
    target.selfBtnRb = Utils.findRequiredViewAsType(source, R.id.rb_main_bottom_tab_self, "field 'selfBtnRb'", RadioButton.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.homeBtnRb = null;
    target.recordBtnRb = null;
    target.selfBtnRb = null;
  }
}
