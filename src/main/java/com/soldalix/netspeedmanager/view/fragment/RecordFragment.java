/*
 * Shows the user's speed-test record list in a pull-to-refresh RecyclerView, with a top-bar button
 * that clears all records after confirmation. initView styles the bar, wires the clear button and
 * refresh listener, attaches the adapter and then requests the list. Requests go through the
 * presenter, and results come back later through statusChange or showNetworkError, which always
 * hide the progress indicators first. Both the load and the delete results refill or empty
 * recordData in place and then notify the adapter.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseFragment;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.RecordListBean;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.NSMPresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.view.adapter.RecordRvAdapter;
import com.soldalix.netspeedmanager.view.custom.ConfirmDialog;
import com.soldalix.netspeedmanager.view.custom.IBtnClickListenerRecall;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseFragment<IViewCallback, NSMPresentImpl> implements IViewCallback {

    @BindView(R.id.include_main_record_topBar)
    ConstraintLayout topBarLayout;
    @BindView(R.id.iv_back_btn)
    ImageView backBtnIV;
    @BindView(R.id.actv_title_content)
    AppCompatTextView titleTv;
    @BindView(R.id.rl_right_btn)
    RelativeLayout rightLayout;
    @BindView(R.id.srl_main_record_layout)
    SwipeRefreshLayout mRefreshLayout;   //下拉刷新
    @BindView(R.id.rv_main_record_content)
    RecyclerView recordContentRv;

    private RecordRvAdapter mRecordRvAdapter;
    /**
     * Refilled in place by statusChange; the same object is handed to the adapter in initView and
     * is never reassigned.
     */
    private List<RecordListBean.DataBean.ListBean> recordData = new ArrayList<>();

    /**
     * Created on the first clear-button click and reused on later clicks; it is not bound to a
     * view.
     */
    ConfirmDialog mConfirmDialog;

    /**
     * The app creates instances through newInstance(); the framework needs this public constructor
     * to recreate the fragment.
     */
    public RecordFragment(){

    }

    /**
     * Attaches an empty argument bundle, so getArguments() returns a bundle rather than null.
     */
    public static RecordFragment newInstance() {
        RecordFragment fragment = new RecordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public NSMPresentImpl setPresenter() {
        return new NSMPresentImpl(getActivity());
    }

    @Override
    public void initView(View view) {
        LogUtil.i("initView()");
        // Without a host activity the method returns before any listener, adapter or request is
        // set up.
        if (getActivity() == null) {
            return;
        }

        topBarLayout.setBackgroundColor(UiUtils.getColor(R.color.main_theme_color_3F4159));
        // INVISIBLE keeps the back button's space in the layout, so the title does not shift.
        backBtnIV.setVisibility(View.INVISIBLE);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setText(UiUtils.getString(R.string.MainView_Label_Record));

        // addRightBtn puts the clear icon into rightLayout and shows it; the listener sits on the
        // whole layout, so a tap anywhere in it asks for confirmation.
        addRightBtn();
        rightLayout.setOnClickListener(v -> {
            if (mConfirmDialog == null) {
                mConfirmDialog = new ConfirmDialog(getContext(), "确定清除测速记录吗？");
            }
            mConfirmDialog.setBtnClickListenerRecall(new IBtnClickListenerRecall() {
                @Override
                public void okBtnClickListener() {
                    mConfirmDialog.dismiss();
                    showCenterProgressDialog(true);
                    mPresenter.recordDelete(0);
                }
                @Override
                public void cancelBtnClickListener() {

                }
            });
            mConfirmDialog.show();
        });
        // Pulling down reloads through the same path as the first load; sendGetListDataCmd then
        // sees the refresh running and skips the center dialog.
        mRefreshLayout.setOnRefreshListener(this::sendGetListDataCmd);

        mRecordRvAdapter = new RecordRvAdapter(recordData);
        recordContentRv.setLayoutManager(new LinearLayoutManager(getContext()));
        recordContentRv.setAdapter(mRecordRvAdapter);

        sendGetListDataCmd();
    }

    private void addRightBtn(){
        ImageView clearBtnIv = new ImageView(getContext());
        clearBtnIv.setImageResource(R.drawable.ic_record_clear);
        // Sizes go through dip2px, so the 40dp box minus 10dp padding on each side leaves a 20dp
        // icon that scales with screen density.
        clearBtnIv.setPadding(UiUtils.dip2px(10),UiUtils.dip2px(10),UiUtils.dip2px(10),UiUtils.dip2px(10));
        RelativeLayout.LayoutParams rightBtnLp = new RelativeLayout.LayoutParams(UiUtils.dip2px(40), UiUtils.dip2px(40));
        rightBtnLp.setMargins(0, 0, UiUtils.dip2px(10), 0);
        clearBtnIv.setLayoutParams(rightBtnLp);
        rightLayout.addView(clearBtnIv);

        rightLayout.setVisibility(View.VISIBLE);
    }

    private void sendGetListDataCmd() {
        // While a swipe refresh runs, its own spinner is the indicator, so the center progress
        // dialog appears only for loads not started by pulling.
        if(mRefreshLayout != null && !mRefreshLayout.isRefreshing()){
            showCenterProgressDialog(true);
        }
        mPresenter.recordList();
    }

    @Override
    public void statusChange(int code, String interfaceName, Object data) {
        // Progress is cleared before the interface name is checked, so any reply, even for another
        // interface, stops both the dialog and the swipe spinner.
        showCenterProgressDialog(false);
        if(mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        if(CommonUtils.interfaceNameIsSame("record/list",interfaceName)){  //测速记录列表
            if(code == 200){
                // The list is cleared before the null checks, so a 200 with no body shows an empty
                // list.
                recordData.clear();
                RecordListBean bean = ((RecordListBean) data);
                if(bean != null && bean.getData() != null){
                    CommonUtils.listAddAllAvoidNPE(recordData,bean.getData().getList());
                }
                mRecordRvAdapter.notifyDataSetChanged();
            }else{
                // On failure only the server message is shown; the current list is left unchanged.
                showToast(((BaseCallbackData) data).getMsg());
            }
        }else if(CommonUtils.interfaceNameIsSame("record/delete",interfaceName)){  //删除测速记录
            if(code == 200){
                // A successful delete empties the local list directly instead of reloading it from
                // the server.
                recordData.clear();
                mRecordRvAdapter.notifyDataSetChanged();
            }else{
                showToast(((BaseCallbackData) data).getMsg());
            }
        }
    }

    @Override
    public void showNetworkError(String message) {
        showCenterProgressDialog(false);
        if(mRefreshLayout != null && mRefreshLayout.isRefreshing()){
            mRefreshLayout.setRefreshing(false);
        }
        showToast(message);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached and resumed.
        return isAdded() && isResumed();
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_main_record;
    }
}
