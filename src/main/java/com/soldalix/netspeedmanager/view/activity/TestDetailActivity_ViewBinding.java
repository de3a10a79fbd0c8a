/*
 * Finds TestDetailActivity's fourteen views by id in a source view and stores them in the
 * activity's fields: the top bar, back icon, title and divider, the result text views, the ranking
 * text and the test-again button. Every lookup fails at once if the id is missing, and every view
 * except the divider is also checked for type. unbind clears all the fields and may be called only
 * once for each binding object.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class TestDetailActivity_ViewBinding implements Unbinder {
  private TestDetailActivity target;

  public TestDetailActivity_ViewBinding(TestDetailActivity target) {
    // Searches the window's decor view, so binding must happen after the layout has been
    // installed.
    this(target, target.getWindow().getDecorView());
  }

  public TestDetailActivity_ViewBinding(TestDetailActivity target, View source) {
    this.target = target;

    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.include_speed_detail_topBar, "field 'topBarLayout'", ConstraintLayout.class);
    target.backBtnIV = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'backBtnIV'", ImageView.class);
    target.titleACTV = Utils.findRequiredViewAsType(source, R.id.actv_title_content, "field 'titleACTV'", AppCompatTextView.class);
    // The divider field is a plain View, so it is found without a type check.
    target.topBarLineView = Utils.findRequiredView(source, R.id.view_top_bar_line1, "field 'topBarLineView'");
    target.netTypeTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_netTypeContent, "field 'netTypeTv'", TextView.class);
    target.downloadSpeedTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_downloadContent, "field 'downloadSpeedTv'", TextView.class);
    target.downloadUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_downloadUnit, "field 'downloadUnitTv'", TextView.class);
    target.uploadSpeedTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_uploadContent, "field 'uploadSpeedTv'", TextView.class);
    target.uploadUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_uploadUnit, "field 'uploadUnitTv'", TextView.class);
    target.testTimeTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_testTime, "field 'testTimeTv'", TextView.class);
    target.netNameTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_netName, "field 'netNameTv'", TextView.class);
    target.ipAddressTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_ipAddress, "field 'ipAddressTv'", TextView.class);
    target.rankingTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_ranking, "field 'rankingTv'", TextView.class);
    target.testAgainBtnTv = Utils.findRequiredViewAsType(source, R.id.tv_speed_detail_testAgainBtn, "field 'testAgainBtnTv'", TextView.class);
  }

  @Override
  public void unbind() {
    TestDetailActivity target = this.target;
    // A second unbind throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.topBarLayout = null;
    target.backBtnIV = null;
    target.titleACTV = null;
    target.topBarLineView = null;
    target.netTypeTv = null;
    target.downloadSpeedTv = null;
    target.downloadUnitTv = null;
    target.uploadSpeedTv = null;
    target.uploadUnitTv = null;
    target.testTimeTv = null;
    target.netNameTv = null;
    target.ipAddressTv = null;
    target.rankingTv = null;
    target.testAgainBtnTv = null;
  }
}
