/*
 * Looks up each of the fourteen HomeFragment view fields by layout id, casts each view to its
 * field's type, and sets all of them back to null on unbind. Each description string names its
 * field so that a missing or mistyped view can be reported by name.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind; a null value marks the bindings as already cleared.
   */
  private HomeFragment target;

  /**
   * Runs once for each created view, and a missing id or a view of the wrong type fails with an
   * exception that names the field.
   */
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.shareBtnIv = Utils.findRequiredViewAsType(source, R.id.iv_home_share, "field 'shareBtnIv'", ImageView.class);
    target.startTestBtnTv = Utils.findRequiredViewAsType(source, R.id.tv_home_startBtn, "field 'startTestBtnTv'", TextView.class);
    target.testResultTv = Utils.findRequiredViewAsType(source, R.id.tv_home_testResult, "field 'testResultTv'", TextView.class);
    target.downloadSpeedTv = Utils.findRequiredViewAsType(source, R.id.tv_home_downloadSpeedContent, "field 'downloadSpeedTv'", TextView.class);
    target.downloadUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_home_downloadSpeedUnit, "field 'downloadUnitTv'", TextView.class);
    target.uploadSpeedTv = Utils.findRequiredViewAsType(source, R.id.tv_home_uploadSpeedContent, "field 'uploadSpeedTv'", TextView.class);
    target.uploadUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_home_uploadSpeedUnit, "field 'uploadUnitTv'", TextView.class);
    target.pointerIv = Utils.findRequiredViewAsType(source, R.id.iv_home_pointer, "field 'pointerIv'", ImageView.class);
    target.curSpeedStatusTv = Utils.findRequiredViewAsType(source, R.id.tv_home_curStatus, "field 'curSpeedStatusTv'", TextView.class);
    target.curSpeedContentTv = Utils.findRequiredViewAsType(source, R.id.tv_home_curSpeedContent, "field 'curSpeedContentTv'", TextView.class);
    target.curSpeedUnitTv = Utils.findRequiredViewAsType(source, R.id.tv_home_curSpeedUnit, "field 'curSpeedUnitTv'", TextView.class);
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.tv_home_testStatus, "field 'statusTv'", TextView.class);
    target.statusPb = Utils.findRequiredViewAsType(source, R.id.pb_home_testContent, "field 'statusPb'", ProgressBar.class);
    target.statusGroup = Utils.findRequiredViewAsType(source, R.id.view_home_statusGroup, "field 'statusGroup'", Group.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point, fragment code that still runs, such as a late SDK callback, sees null in
    // every view field.
    target.shareBtnIv = null;
    target.startTestBtnTv = null;
    target.testResultTv = null;
    target.downloadSpeedTv = null;
    target.downloadUnitTv = null;
    target.uploadSpeedTv = null;
    target.uploadUnitTv = null;
    target.pointerIv = null;
    target.curSpeedStatusTv = null;
    target.curSpeedContentTv = null;
    target.curSpeedUnitTv = null;
    target.statusTv = null;
    target.statusPb = null;
    target.statusGroup = null;
  }
}
