/*
 * Binds SuggestionActivity's back button, title, input field and submit button by id from a source
 * view, failing on a missing or mistyped view; unbind clears those fields and may be called once.
 */
package com.soldalix.netspeedmanager.view.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.soldalix.netspeedmanager.R;

public class SuggestionActivity_ViewBinding implements Unbinder {
  private SuggestionActivity target;

  public SuggestionActivity_ViewBinding(SuggestionActivity target) {
    // The source defaults to the window decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public SuggestionActivity_ViewBinding(SuggestionActivity target, View source) {
    this.target = target;

    target.backBtnIV = Utils.findRequiredViewAsType(source, R.id.iv_back_btn, "field 'backBtnIV'", ImageView.class);
    target.titleACTV = Utils.findRequiredViewAsType(source, R.id.actv_title_content, "field 'titleACTV'", AppCompatTextView.class);
    target.suggestionContentET = Utils.findRequiredViewAsType(source, R.id.et_suggestion_content, "field 'suggestionContentET'", EditText.class);
    target.submitBtnACTV = Utils.findRequiredViewAsType(source, R.id.actv_suggestion_submitBtn, "field 'submitBtnACTV'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    SuggestionActivity target = this.target;
    // Calling unbind twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backBtnIV = null;
    target.titleACTV = null;
    target.suggestionContentET = null;
    target.submitBtnACTV = null;
  }
}
