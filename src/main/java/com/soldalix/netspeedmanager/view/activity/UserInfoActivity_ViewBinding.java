/*
 * Looks up each of UserInfoActivity's seven bound view fields by id and assigns it.
 * findRequiredViewAsType fails if a view is missing or has another type, and unbind sets every
 * field back to null.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
  private UserInfoActivity target;

  /**
   * Uses the window's decor view as the search root, so the layout must already be set.
   */
  public UserInfoActivity_ViewBinding(UserInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
    this.target = target;

    target.backBtnIV = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'backBtnIV'", ImageView.class);
    target.titleACTV = Utils.findRequiredViewAsType(source, R.id.actv_title_content, "field 'titleACTV'", AppCompatTextView.class);
    target.headerLabelTv = Utils.findRequiredViewAsType(source, R.id.tv_user_info_headerLabel, "field 'headerLabelTv'", TextView.class);
    target.userHeaderIv = Utils.findRequiredViewAsType(source, R.id.iv_user_info_header, "field 'userHeaderIv'", ImageView.class);
    target.nameLabelTv = Utils.findRequiredViewAsType(source, R.id.tv_user_info_nameLabel, "field 'nameLabelTv'", TextView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.tv_user_info_nameContent, "field 'userNameTv'", TextView.class);
    target.logoutBtnTv = Utils.findRequiredViewAsType(source, R.id.tv_user_info_logoutBtn, "field 'logoutBtnTv'", TextView.class);
  }

  @Override
  public void unbind() {
    UserInfoActivity target = this.target;
    // A second unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail on the check above.
    this.target = null;

    target.backBtnIV = null;
    target.titleACTV = null;
    target.headerLabelTv = null;
    target.userHeaderIv = null;
    target.nameLabelTv = null;
    target.userNameTv = null;
    target.logoutBtnTv = null;
  }
}
