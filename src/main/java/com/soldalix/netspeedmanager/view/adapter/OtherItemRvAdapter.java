/*
 * Fills each settings-style row from an OtherViewItemBean: an icon, a title, optional content
 * text, and an arrow that depends on the item's isCanOpt flag.
 */
package com.soldalix.netspeedmanager.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.bean.OtherViewItemBean;
import com.soldalix.netspeedmanager.utils.CommonUtils;

import java.util.List;

public class OtherItemRvAdapter extends BaseQuickAdapter<OtherViewItemBean, BaseViewHolder> {
    public OtherItemRvAdapter(List<OtherViewItemBean> data) {
        super(R.layout.item_self_other_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OtherViewItemBean item) {
        helper.setImageResource(R.id.iv_self_rv_item_icon, item.getImgResId());
        helper.setText(R.id.tv_self_rv_item_title, item.getTitle());
        helper.setText(R.id.tv_self_rv_item_content, item.getContent());
        // Content is hidden when CommonUtils.isEmptyString reports it empty, so rows with only a
        // title show no content text.
        helper.setVisible(R.id.tv_self_rv_item_content, !CommonUtils.isEmptyString(item.getContent()));
        // Set on every bind, so a recycled row never keeps another item's arrow state.
        helper.setVisible(R.id.iv_self_rv_item_arrow, item.isCanOpt());
    }
}
