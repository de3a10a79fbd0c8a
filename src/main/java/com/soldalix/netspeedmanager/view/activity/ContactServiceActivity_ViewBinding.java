/*
 * Wires ContactServiceActivity. It looks up the back arrow and the title into the activity's
 * fields, and it puts a debounced click listener on the copy button that calls the activity's
 * onClick. The button is kept in copyBtnClickView so that unbind can detach that listener. unbind
 * then drops every reference and throws if it is called a second time.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class ContactServiceActivity_ViewBinding implements Unbinder {
  private ContactServiceActivity target;

  /**
   * Held only so that unbind can remove the click listener, since the activity has no field for
   * this button.
   */
  private View copyBtnClickView;

  @UiThread
  public ContactServiceActivity_ViewBinding(ContactServiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ContactServiceActivity_ViewBinding(final ContactServiceActivity target, View source) {
    this.target = target;

    View view;
    target.backBtnIV = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'backBtnIV'", ImageView.class);
    target.titleACTV = Utils.findRequiredViewAsType(source, R.id.actv_title_content, "field 'titleACTV'", AppCompatTextView.class);
    // The button is only needed as a plain View here; the quoted text names the bound method if
    // the id is missing.
    view = Utils.findRequiredView(source, R.id.tv_contact_service_copyBtn, "method 'onClick'");
    copyBtnClickView = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // handled, so a fast double tap copies only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ContactServiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtnIV = null;
    target.titleACTV = null;

    // Removing the listener drops the anonymous class's reference to the activity once the
    // bindings are released.
    copyBtnClickView.setOnClickListener(null);
    copyBtnClickView = null;
  }
}
