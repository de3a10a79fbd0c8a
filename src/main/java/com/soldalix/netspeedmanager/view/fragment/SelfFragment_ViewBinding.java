/*
 * Connects SelfFragment's avatar, nickname and item-list fields to views in its layout and clears
 * them again. The constructor looks up and casts each required view, and unbind nulls the three
 * fields and may run only once.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class SelfFragment_ViewBinding implements Unbinder {
  private SelfFragment target;

  public SelfFragment_ViewBinding(SelfFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes the lookup throw, with the quoted text naming
    // the field.
    target.userHeaderIv = Utils.findRequiredViewAsType(source, R.id.iv_fragment_self_useHead, "field 'userHeaderIv'", ImageView.class);
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.tv_fragment_self_useName, "field 'userNameTv'", TextView.class);
    target.otherItemRv = Utils.findRequiredViewAsType(source, R.id.rv_fragment_self_itemContent, "field 'otherItemRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelfFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw at the check above.
    this.target = null;

    target.userHeaderIv = null;
    target.userNameTv = null;
    target.otherItemRv = null;
  }
}
