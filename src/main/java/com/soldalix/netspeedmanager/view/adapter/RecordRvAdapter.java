/*
 * Shows one speed test record per row: network name, creation time, download, upload and delay.
 */
package com.soldalix.netspeedmanager.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.bean.RecordListBean;

import java.util.List;

public class RecordRvAdapter extends BaseQuickAdapter<RecordListBean.DataBean.ListBean, BaseViewHolder> {
    public RecordRvAdapter(List<RecordListBean.DataBean.ListBean> data) {
        super(R.layout.item_record_content_rv, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordListBean.DataBean.ListBean item) {
        helper.setText(R.id.tv_item_record_netName, item.getName());
        helper.setText(R.id.tv_item_record_time, item.getCreated_at());
        // No formatting is applied here; each row shows exactly what the bean's getters return for
        // these fields.
        helper.setText(R.id.tv_item_record_downloadSpeed, item.getDownload());
        helper.setText(R.id.tv_item_record_uploadSpeed, item.getUpload());
        helper.setText(R.id.tv_item_record_delayContent, item.getDelayed());
    }
}
