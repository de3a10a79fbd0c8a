/*
 * Binds plain strings into the rows of a bottom dialog list; each item becomes the text of one
 * row, and its colour depends on its value.
 */
package com.soldalix.netspeedmanager.view.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.utils.UiUtils;

import java.util.List;

public class DialogItemAdapter extends BaseQuickAdapter<String , BaseViewHolder> {
    public DialogItemAdapter(List<String> data) {
        super(R.layout.item_takepicture_album_dialog, data);
    }

    /**
     * Both branches set a colour because rows are recycled, and without the else a reused row
     * could keep the colour of an earlier delete item. Matching uses localized strings, so it
     * follows the current language.
     */
    @Override
    protected void convert(BaseViewHolder helper, String item) {
        //删除项为文字红色
        if(TextUtils.equals(item, UiUtils.getString(R.string.Common_Label_Delete)) || TextUtils.equals(item, UiUtils.getString(R.string.MapView_Label_CancelCollection)))
            helper.setTextColor(R.id.tv_bottom_dialog_item, UiUtils.getColor(R.color.Examine_Status_NoPass));
        else
            helper.setTextColor(R.id.tv_bottom_dialog_item,UiUtils.getColor(R.color.black_text_404040));
        helper.setText(R.id.tv_bottom_dialog_item, item);
    }
}
