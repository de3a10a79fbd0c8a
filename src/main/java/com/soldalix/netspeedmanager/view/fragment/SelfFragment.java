/*
 * Shows the signed-in user's avatar and nickname above a list of six menu entries, and handles
 * profile loading, update checks and logout. initView builds the entries, binds the adapter and
 * click listeners, then requests the profile, which is requested again each time the fragment is
 * unhidden. Entries marked operable open their stored activity, while the update and logout
 * entries send a presenter request chosen by matching the entry's title. Presenter replies arrive
 * in statusChange keyed by interface name, and event-bus messages give a second path for
 * refreshing the user info from saved login data or returning to the login screen.
 */
package com.soldalix.netspeedmanager.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.soldalix.netspeedmanager.R;
import com.soldalix.netspeedmanager.base.BaseFragment;
import com.soldalix.netspeedmanager.bean.AppVersionBean;
import com.soldalix.netspeedmanager.bean.BaseCallbackData;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.bean.MyBean;
import com.soldalix.netspeedmanager.bean.OtherViewItemBean;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.LogUtil;
import com.soldalix.netspeedmanager.utils.UiUtils;
import com.soldalix.netspeedmanager.utils.eventbus.EventMessage;
import com.soldalix.netspeedmanager.utils.imageloaderutils.ImageLoadUtils;
import com.soldalix.netspeedmanager.view.activity.AboutActivity;
import com.soldalix.netspeedmanager.view.activity.ContactServiceActivity;
import com.soldalix.netspeedmanager.view.activity.ShareActivity;
import com.soldalix.netspeedmanager.view.activity.SuggestionActivity;
import com.soldalix.netspeedmanager.view.activity.UserInfoActivity;
import com.soldalix.netspeedmanager.view.activity.WxLoginActivity;
import com.soldalix.netspeedmanager.view.adapter.OtherItemRvAdapter;
import com.soldalix.netspeedmanager.view.custom.AppUpdateDialog;
import com.soldalix.netspeedmanager.view.custom.IBtnClickListenerRecall;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfFragment extends BaseFragment<IViewCallback, BasePresentImpl> implements IViewCallback {

    @BindView(R.id.iv_fragment_self_useHead)
    ImageView userHeaderIv;
    @BindView(R.id.tv_fragment_self_useName)
    TextView userNameTv;
    @BindView(R.id.rv_fragment_self_itemContent)
    RecyclerView otherItemRv;

    private OtherItemRvAdapter mOtherItemRvAdapter;
    /**
     * Replaced in initView by getItemData before the adapter is made, so the click listener and
     * checkUpdateStatusUpdate index the same list the adapter shows.
     */
    private List<OtherViewItemBean> mOtherItemData = new ArrayList<>();

    /**
     * The app creates instances through newInstance(); the framework needs this public constructor
     * to recreate the fragment.
     */
    public SelfFragment(){

    }

    /**
     * Attaches an empty argument bundle, so getArguments() returns a bundle rather than null.
     */
    public static SelfFragment newInstance() {
        SelfFragment fragment = new SelfFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public BasePresentImpl setPresenter() {
        return new BasePresentImpl(this);
    }

    @Override
    public void initView(View view) {
        LogUtil.i("initView()");
        // Without a host activity the method returns before the list, listeners or profile request
        // are set up.
        if (getActivity() == null) {
            return;
        }

        mOtherItemData = getItemData();

        mOtherItemRvAdapter = new OtherItemRvAdapter(mOtherItemData);
        otherItemRv.setLayoutManager(new LinearLayoutManager(getContext()));
        otherItemRv.setAdapter(mOtherItemRvAdapter);
        initListener();

        sendGetSelfInfoCmd();
    }

    /**
     * Entries are added in display order, and their index here is the adapter position the click
     * listener receives.
     */
    private List<OtherViewItemBean> getItemData(){
        List<OtherViewItemBean> itemData = new ArrayList<>();

        OtherViewItemBean contactService = new OtherViewItemBean();
        contactService.setImgResId(R.drawable.ic_self_contact_service);
        contactService.setTitle(UiUtils.getString(R.string.Self_Label_ContactService));
        contactService.setContent("");
        contactService.setActivityClass(ContactServiceActivity.class);
        CommonUtils.listAddAvoidNull(itemData,contactService);

        OtherViewItemBean suggestion = new OtherViewItemBean();
        suggestion.setImgResId(R.drawable.ic_self_suggestion);
        suggestion.setTitle(UiUtils.getString(R.string.Self_Label_Suggestion));
        suggestion.setContent("");
        suggestion.setActivityClass(SuggestionActivity.class);
        CommonUtils.listAddAvoidNull(itemData,suggestion);

        OtherViewItemBean about = new OtherViewItemBean();
        about.setImgResId(R.drawable.ic_self_about);
        about.setTitle(UiUtils.getString(R.string.Self_Label_About));
        about.setContent("");
        about.setActivityClass(AboutActivity.class);
        CommonUtils.listAddAvoidNull(itemData,about);

        OtherViewItemBean inviteFriend = new OtherViewItemBean();
        inviteFriend.setImgResId(R.drawable.ic_self_invite_friend);
        inviteFriend.setTitle(UiUtils.getString(R.string.Self_Label_InviteFriend));
        inviteFriend.setContent("");
        inviteFriend.setActivityClass(ShareActivity.class);
        CommonUtils.listAddAvoidNull(itemData,inviteFriend);

        OtherViewItemBean update = new OtherViewItemBean();
        update.setImgResId(R.drawable.ic_self_update);
        update.setTitle(UiUtils.getString(R.string.Self_Label_CheckUpdate));
        // The update entry shows the installed version after a fixed label, or nothing when no
        // context is available yet.
        update.setContent(getContext() == null?"":"版本" + CommonUtils.getVersionCode(getContext()));
        // Marked not operable, so a click falls through to the title match in initListener instead
        // of opening an activity.
        update.setCanOpt(false);
        update.setActivityClass(AboutActivity.class);
        CommonUtils.listAddAvoidNull(itemData,update);

        OtherViewItemBean logout = new OtherViewItemBean();
        logout.setImgResId(R.drawable.ic_self_logout);
        logout.setTitle(UiUtils.getString(R.string.Self_Label_Logout));
        logout.setContent("");
        // Handled by title in initListener like the update entry; it carries no activity class.
        logout.setCanOpt(false);
        CommonUtils.listAddAvoidNull(itemData,logout);

        return itemData;
    }

    private void initListener() {
        userHeaderIv.setOnClickListener(v -> openActivity(UserInfoActivity.class));
        userNameTv.setOnClickListener(v -> openActivity(UserInfoActivity.class));
        mOtherItemRvAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Non-operable entries are told apart only by title, so changing either string
            // resource changes which action a click runs.
            if(mOtherItemData.get(position).isCanOpt()){
                openActivity(mOtherItemData.get(position).getActivityClass());
            }else{
                String updateStr = UiUtils.getString(R.string.Self_Label_CheckUpdate);
                String logout = UiUtils.getString(R.string.Self_Label_Logout);
                String title = mOtherItemData.get(position).getTitle();
                // Once checkUpdateStatusUpdate has renamed the update entry, its title matches
                // neither string and further clicks on it do nothing.
                if(title.equals(updateStr)){
                    showCenterProgressDialog(true);
                    // The reply comes back in statusChange under "appVersionUpdate".
                    mPresenter.appVersionUpdate("wangsuxiaoguanjia");
                }else if(title.equals(logout)){
                    showCenterProgressDialog(true);
                    mPresenter.logout();
                }
            }
        });
    }

    private void sendGetSelfInfoCmd() {
        showCenterProgressDialog(true);
        mPresenter.my();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment is shown after being hidden the profile is fetched again; hiding
        // sends no request.
        if(!hidden){
            sendGetSelfInfoCmd();
        }
    }

    @Override
    public void statusChange(int code, String interfaceName, Object data) {
        // Progress is cleared before the interface name is checked, so any reply closes it.
        showCenterProgressDialog(false);
        if(CommonUtils.interfaceNameIsSame("my",interfaceName)){  //获取个人信息
            if(code == 200){
                // The reply is read as a MyBean and its user info goes straight into the header
                // and name views.
                updateView(((MyBean) data).getData().getUserInfo());
            }else{
                showToast(((BaseCallbackData) data).getMsg());
            }
        }else if(CommonUtils.interfaceNameIsSame("logout",interfaceName)){  //退出登录
            if(code == 200){
                // Finishing needs the host activity; without one the method returns before
                // clearing the saved login data.
                if(getActivity() == null){
                    return;
                }
                // Saved login data is cleared before the login screen opens, and the host activity
                // is then finished so back does not return to it.
                CommonUtils.clearLoginData(getContext());
                openActivity(WxLoginActivity.class);
                getActivity().finish();
            }else{
                showToast(((BaseCallbackData) data).getMsg());
            }
        }else if(CommonUtils.interfaceNameIsSame("appVersionUpdate", interfaceName)){  //检查版本更新
            // Only code 2000 counts as success for this call; any other code shows the server
            // message.
            if (code == 2000) {
                if(getActivity() == null || getContext() == null)return;
                AppVersionBean bean = ((AppVersionBean) data);
                // Three cases mark the entry as already up to date: no data in the reply, a server
                // version not newer than the installed one, or an empty download link; only
                // otherwise does the dialog appear.
                if(bean == null || bean.getData() == null){
                    checkUpdateStatusUpdate();
                    return;
                }
                // Versions are compared part by part between the dots, e.g. "1.10" is newer than
                // "1.9.9" and "1.1" equals "1.1.0".
                String downloadUrl = bean.getData().getDownloadUrl();
                // A result of 0 or below counts as up to date, e.g. server "2.0" against installed
                // "2.1" is negative and shows no dialog.
                if(CommonUtils.compareVersion(bean.getData().getVersionName(), CommonUtils.getVersionCode(getContext())) <= 0){
                    checkUpdateStatusUpdate();
                    return;
                }
                if(CommonUtils.isEmptyString(downloadUrl)){
                    checkUpdateStatusUpdate();
                    return;
                }
                showUpgradeDialog(bean.getData());
            }else{
                showToast(((BaseCallbackData) data).getMsg());
            }
        }
    }

    private void checkUpdateStatusUpdate(){
        // Every entry still carrying the check-update title is renamed and redrawn on its own with
        // notifyItemChanged.
        for (int i = 0; i< mOtherItemData.size(); i++) {
            if(mOtherItemData.get(i).getTitle().equals(UiUtils.getString(R.string.Self_Label_CheckUpdate))){
                mOtherItemData.get(i).setTitle(UiUtils.getString(R.string.Main_Label_AlreadyNewVersion));
                mOtherItemRvAdapter.notifyItemChanged(i);
            }
        }
    }

    private void showUpgradeDialog(AppVersionBean.DataBean dataBean){   //版本更新提示
        if(getActivity() == null){
            return;
        }
        AppUpdateDialog updateDialog = new AppUpdateDialog();
        // The dialog is shown through the host activity's fragment manager, and both of its
        // buttons dismiss it.
        updateDialog.show(dataBean.getVersionName(), dataBean.getVersionDesc(), getActivity().getSupportFragmentManager(), new IBtnClickListenerRecall() {
            @Override
            public void okBtnClickListener() {
                // Confirming hands the download link to whatever app handles ACTION_VIEW for it,
                // e.g. a browser, before the dialog is dismissed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(dataBean.getDownloadUrl()));
                startActivity(intent);
                updateDialog.dismiss();
            }
            @Override
            public void cancelBtnClickListener() {
                updateDialog.dismiss();
            }
        });
    }

    private void updateView(MyBean.DataBean.UserInfoBean bean){
        // Unlike updateUserInfo, the avatar URL is passed to the loader without an emptiness
        // check, with the default head drawable as the fallback argument.
        ImageLoadUtils.loadCircleImageWithUrl(getContext(),bean.getAvatar(),R.drawable.ic_head_photo_default,userHeaderIv);
        userNameTv.setText(bean.getNickname());
    }

    @Override
    public void showNetworkError(String message) {
        // Only the progress dialog closes and a toast appears; the profile views keep their last
        // content.
        showCenterProgressDialog(false);
        showToast(message);
    }

    @Override
    public boolean isActive() {
        // True only while the fragment is attached and resumed.
        return isAdded() && isResumed();
    }

    /**
     * Runs on the main thread because it updates views; message types 114 and 106 are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessageHandler(EventMessage msg){
        // Type 114 refreshes the header from saved login data, type 106 opens the login screen and
        // finishes the host activity, and other types are ignored.
        switch (msg.getMsgType()){
            case 114:
                updateUserInfo();
                break;
            case 106:
                openActivity(WxLoginActivity.class);
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {
        LogUtil.i("updateUserInfo()");
        // Reads the locally saved login record instead of asking the server, so no network reply
        // is needed; with no record the views are left unchanged.
        LoginCallbackData.DataBean data = CommonUtils.getSaveLoginData(getContext());
        if(data != null){
            // An empty avatar sets the default image directly instead of calling the loader.
            if(CommonUtils.isEmptyString(data.getUser_info().getAvatar())){
                userHeaderIv.setImageResource(R.drawable.ic_head_photo_default);
            }else{
                ImageLoadUtils.loadCircleImageWithUrl(getContext(),data.getUser_info().getAvatar(),R.drawable.ic_head_photo_default,userHeaderIv);
            }
            userNameTv.setText(data.getUser_info().getNickname());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 204 with RESULT_OK finishes the host activity; super is called in every
        // case so the base class still sees each result.
        if(requestCode == 204 && resultCode == Activity.RESULT_OK){
            if(getActivity() == null) return;
            getActivity().finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_main_self;
    }
}
