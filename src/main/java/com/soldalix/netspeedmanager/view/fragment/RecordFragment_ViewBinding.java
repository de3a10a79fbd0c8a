/*
 * Connects RecordFragment's six view fields to views in its inflated layout and disconnects them
 * again. The constructor looks up each id in the source view and casts it to the field's type, and
 * unbind nulls the same fields, so the fragment stops referencing its views. unbind may be called
 * only once.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class RecordFragment_ViewBinding implements Unbinder {
  private RecordFragment target;

  /**
   * Each lookup is required: a missing id or a view of another type makes it throw, and the quoted
   * text names the field in that error.
   */
  public RecordFragment_ViewBinding(RecordFragment target, View source) {
    this.target = target;

    target.topBarLayout = Utils.findRequiredViewAsType(source, R.id.include_main_record_topBar, "field 'topBarLayout'", ConstraintLayout.class);
    target.backBtnIV = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'backBtnIV'", ImageView.class);
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.actv_title_content, "field 'titleTv'", AppCompatTextView.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.rl_right_btn, "field 'rightLayout'", RelativeLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_main_record_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.recordContentRv = Utils.findRequiredViewAsType(source, R.id.rv_main_record_content, "field 'recordContentRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind hits the check above and throws
    // instead of running twice.
    this.target = null;

    target.topBarLayout = null;
    target.backBtnIV = null;
    target.titleTv = null;
    target.rightLayout = null;
    target.mRefreshLayout = null;
    target.recordContentRv = null;
  }
}
