/*
 * Robolectric tests that run MainActivity with its record and self tabs, SuggestionActivity,
 * UserInfoActivity and EditUserInfoActivity against BackendServer. setUp routes RxJava's io
 * scheduler to the trampoline, logs in user o1 and saves that login with the name 旧名. The helpers
 * open activities and keep their controllers, idle the main looper after each click, and read
 * texts, list rows, tab fragments and the next started activity. tearDown destroys every opened
 * activity, resets RxJava and reinstalls BackendServer, since a test may have registered its own
 * handler for that host.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.gson.Gson;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.mvp.IViewCallback;
import com.soldalix.netspeedmanager.mvp.presenter.BasePresentImpl;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.SharedPreferencesUtil;
import com.soldalix.netspeedmanager.utils.retrofit.cookiesinterceptor.utils.CookiesUtil;
import com.soldalix.netspeedmanager.view.activity.*;
import com.soldalix.netspeedmanager.view.custom.AppUpdateDialog;
import com.soldalix.netspeedmanager.view.fragment.RecordFragment;
import com.soldalix.netspeedmanager.view.fragment.SelfFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.BackendServer;
import standin.StandIns;

/** Main tabs, records, self page, feedback and the nickname edit against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendCallsTest {
    /**
     * Controllers of every activity opened through open; all of them are destroyed in tearDown.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String token;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        BackendServer.install();
        BackendServer.reset();
        // calls run on the calling thread; replies still come through the main looper
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        token = BackendServer.login("o1", "小明", "");
        save(token, "旧名");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) c.destroy();
        RxJavaPlugins.reset();
        BackendServer.install();
    }

    private static void save(String token, String nickname) {
        CommonUtils.saveLoginDataHandler(RuntimeEnvironment.getApplication(), new Gson().fromJson(
                "{token:'" + token + "',user_info:{openid:'o1',nickname:'" + nickname + "',avatar:''}}", LoginCallbackData.DataBean.class));
    }

    private <T extends Activity> T open(Class<T> c, Intent i) {
        // setup drives the activity to resumed and visible. The idle that follows lets replies
        // posted to the main looper land before the test inspects the screen.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        opened.add(ac);
        idle();
        return ac.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(View root, int rvId, int pos) {
        return ((RecyclerView) root.findViewById(rvId)).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static <T extends Fragment> T frag(Activity a, Class<T> c) {
        // Returns the first fragment of the given class held by MainActivity's fragment manager,
        // or null. It serves for both the tabs and the update dialog.
        for (Fragment f : ((MainActivity) a).getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    private static String started(Activity a) {
        // Each call consumes one started intent, so successive calls see successive starts.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void updateCheckAtStart() {
        // Without a forced update, cancel closes the dialog without finishing and stores the
        // version as ignoreVersion, so a fresh MainActivity does not offer it again.
        BackendServer.offeredVersion = "9.9.9";
        MainActivity a = open(MainActivity.class, null);
        AppUpdateDialog d = frag(a, AppUpdateDialog.class);
        assertEquals("9.9.9", text(d.getView(), R.id.tv_app_update_version));
        click(d.getView().findViewById(R.id.tv_app_update_cancelBtn));
        assertNull(frag(a, AppUpdateDialog.class));
        assertFalse(a.isFinishing());
        assertEquals("9.9.9", SharedPreferencesUtil.getString(a, "ignoreVersion"));
        assertNull(frag(open(MainActivity.class, null), AppUpdateDialog.class)); // ignored: not offered again

        BackendServer.offeredVersion = "2.0"; // fewer parts, still newer
        // With mustUpdate set to 1, the cancel button finishes MainActivity instead of only
        // closing the dialog.
        BackendServer.mustUpdate = 1;
        a = open(MainActivity.class, null);
        click(frag(a, AppUpdateDialog.class).getView().findViewById(R.id.tv_app_update_cancelBtn));
        assertTrue(a.isFinishing());
        a = open(MainActivity.class, null);
        // The OK button opens the offered download URL through an ACTION_VIEW intent.
        click(frag(a, AppUpdateDialog.class).getView().findViewById(R.id.tv_app_update_okBtn));
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(BackendServer.downloadUrl, view.getDataString());
    }

    @Test
    public void expiredLoginLeadsToRelogin() {
        // The saved token becomes the string "expired", which the backend does not accept as a
        // valid login.
        save("expired", "小明");
        BackendServer.offeredVersion = "1.0.0";
        MainActivity a = open(MainActivity.class, null);
        assertNull(frag(a, AppUpdateDialog.class)); // not newer
        // Opening the record tab makes the first call with that token. The result must be a toast,
        // a cleared saved login and WxLoginActivity started with sendIsReLogin set to 1.
        click(a.findViewById(R.id.rb_main_bottom_tab_record));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(CommonUtils.isHaveLogin(a));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WxLoginActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("sendIsReLogin", 0));
    }

    /**
     * Network names of every row in the record list, in adapter order.
     */
    private static List<String> names(View root) {
        List<String> names = new ArrayList<>();
        int n = ((RecyclerView) root.findViewById(R.id.rv_main_record_content)).getAdapter().getItemCount();
        for (int i = 0; i < n; i++) names.add(text(row(root, R.id.rv_main_record_content, i), R.id.tv_item_record_netName));
        return names;
    }

    @Test
    public void recordsListRefreshAndClear() throws Exception {
        BackendServer.addRecord("o1", "WiFi-A", "10.0", "2.0", "20");
        BackendServer.addRecord("o1", "WiFi-B", "11.0", "3.0", "21");
        MainActivity a = open(MainActivity.class, null);
        click(a.findViewById(R.id.rb_main_bottom_tab_record));
        View root = frag(a, RecordFragment.class).getView();
        // Records come back newest first.
        assertEquals(List.of("WiFi-B", "WiFi-A"), names(root));

        BackendServer.addRecord("o1", "WiFi-C", "12.0", "4.0", "22");
        SwipeRefreshLayout srl = root.findViewById(R.id.srl_main_record_layout);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called directly once the spinner is on. The spinner must be off again
        // after the reply is handled.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        srl.setRefreshing(true); // the pull: spinner, then the listener
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
        idle();
        assertFalse(srl.isRefreshing());
        assertEquals(List.of("WiFi-C", "WiFi-B", "WiFi-A"), names(root));

        // Clearing goes through the confirm dialog's OK, after which both the backend store and
        // the list are empty.
        click(root.findViewById(R.id.rl_right_btn));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_okBtn));
        assertTrue(BackendServer.records("o1").isEmpty());
        assertEquals(List.of(), names(root));
    }

    @Test
    public void selfPageShowsUserAndMenu() {
        MainActivity a = open(MainActivity.class, null);
        click(a.findViewById(R.id.rb_main_bottom_tab_self));
        View root = frag(a, SelfFragment.class).getView();
        assertEquals("小明", text(root, R.id.tv_fragment_self_useName));
        click(root.findViewById(R.id.iv_fragment_self_useHead));
        assertEquals(UserInfoActivity.class.getName(), started(a));
        // The first four menu rows open these screens in order; row 4 checks for updates and row 5
        // logs out.
        Class<?>[] opens = {ContactServiceActivity.class, SuggestionActivity.class, AboutActivity.class, ShareActivity.class};
        for (int i = 0; i < opens.length; i++) {
            click(row(root, R.id.rv_fragment_self_itemContent, i));
            assertEquals(opens[i].getName(), started(a));
        }
        BackendServer.offeredVersion = "1.1"; // fewer parts, still newer
        click(row(root, R.id.rv_fragment_self_itemContent, 4));
        click(frag(a, AppUpdateDialog.class).getView().findViewById(R.id.tv_app_update_cancelBtn));
        assertNull(frag(a, AppUpdateDialog.class));
        // With nothing offered, the update check changes the row's title to 已是最新版本 instead of
        // showing a dialog.
        BackendServer.offeredVersion = null;
        click(row(root, R.id.rv_fragment_self_itemContent, 4));
        assertEquals("已是最新版本", text(row(root, R.id.rv_fragment_self_itemContent, 4), R.id.tv_self_rv_item_title));

        // Logging out invalidates the token on the backend, clears the saved login, opens
        // WxLoginActivity and finishes main.
        click(row(root, R.id.rv_fragment_self_itemContent, 5));
        assertFalse(BackendServer.isTokenValid(token));
        assertFalse(CommonUtils.isHaveLogin(a));
        assertEquals(WxLoginActivity.class.getName(), started(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackIsSentAndNetworkFailureTold() {
        SuggestionActivity s = open(SuggestionActivity.class, null);
        EditText field = s.findViewById(R.id.et_suggestion_content);
        View submit = s.findViewById(R.id.actv_suggestion_submitBtn);
        // An empty field is refused with a toast and nothing is sent.
        click(submit);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        field.setText("测速很准");
        click(submit);
        // A sent suggestion is stored for o1 and the field is cleared.
        assertEquals(List.of("测速很准"), BackendServer.feedback("o1"));
        assertEquals("", field.getText().toString());

        // the connection drops after the request: a network failure as the client sees it
        StandIns.register(BackendServer.HOST, (p, r) -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        // After the dropped connection, the toast reports a network error and the backend still
        // holds only the first suggestion.
        field.setText("再来一条");
        click(submit);
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BackendServer.feedback("o1").size());
    }

    @Test
    public void loginCookieGoesWithLaterCalls() {
        Object[] reply = new Object[1];
        // A bare presenter whose view keeps only the last data reply lets the cookie handling be
        // checked without any screen.
        BasePresentImpl p = new BasePresentImpl(new IViewCallback() {
            public void statusChange(int code, String name, Object data) { reply[0] = data; }
            public void showNetworkError(String tip) {}
            public boolean isActive() { return true; }
        });
        // Logging in as o2 stores the session cookie, and the later my() call must send sid set to
        // the token from the login reply.
        p.login("o2", "", "小红");
        idle();
        p.my();
        String sid = "sid=" + ((LoginCallbackData) reply[0]).getData().getToken();
        assertTrue(BackendServer.lastCookie, BackendServer.lastCookie.contains(sid));
        // Given an empty cookie list, encodeCookies for the host must return an empty string.
        assertEquals("", new CookiesUtil(RuntimeEnvironment.getApplication(), "cookies_prefs").encodeCookies(new ArrayList<>(), BackendServer.HOST));
    }

    @Test
    public void profileEditsNicknameAndLogsOut() {
        // The login is saved again with the name 小明, so the profile and edit screens start from
        // that name.
        save(token, "小明");
        MainActivity a = open(MainActivity.class, null);
        click(a.findViewById(R.id.rb_main_bottom_tab_self));
        View self = frag(a, SelfFragment.class).getView();
        click(self.findViewById(R.id.tv_fragment_self_useName));
        Intent toProfile = shadowOf(a).getNextStartedActivity();
        UserInfoActivity u = open(UserInfoActivity.class, toProfile);
        assertEquals("小明", text(u.getWindow().getDecorView(), R.id.tv_user_info_nameContent));

        click(u.findViewById(R.id.tv_user_info_nameContent));
        ShadowActivity.IntentForResult toEdit = shadowOf(u).getNextStartedActivityForResult();
        // The name row starts EditUserInfoActivity for result 201 and passes the current name in
        // its intent.
        assertEquals(201, toEdit.requestCode);
        EditUserInfoActivity e = open(EditUserInfoActivity.class, toEdit.intent);
        EditText field = e.findViewById(R.id.et_edit_userInfo_content);
        View ok = ((ViewGroup) e.findViewById(R.id.rl_right_btn)).getChildAt(0);
        assertEquals("小明", field.getText().toString());
        // An empty name and the unchanged name are each refused with their own toast, and the
        // editor stays open.
        String[][] refused = {{"", "请输入名称"}, {"小明", "请输入新名称"}};
        for (String[] r : refused) {
            field.setText(r[0]);
            click(ok);
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
            assertFalse(e.isFinishing());
        }
        // A new name is saved on the backend and in the stored login, and the editor returns
        // RESULT_OK and finishes.
        field.setText("大明");
        click(ok);
        assertEquals("大明", BackendServer.user("o1").get("nickname"));
        assertEquals("大明", CommonUtils.getSaveLoginData(e).getUser_info().getNickname());
        assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
        EditUserInfoActivity bare = open(EditUserInfoActivity.class, null); // no current name passed: any name is new
        ((EditText) bare.findViewById(R.id.et_edit_userInfo_content)).setText("大明");
        click(((ViewGroup) bare.findViewById(R.id.rl_right_btn)).getChildAt(0));
        assertTrue(bare.isFinishing());

        // Feeding RESULT_OK back updates the profile screen's name. The self tab keeps the old
        // name until back is pressed on the profile screen.
        shadowOf(u).receiveResult(toEdit.intent, Activity.RESULT_OK, null);
        assertEquals("大明", text(u.getWindow().getDecorView(), R.id.tv_user_info_nameContent));
        assertEquals("小明", text(self, R.id.tv_fragment_self_useName));
        u.onBackPressed();
        idle();
        assertEquals("大明", text(self, R.id.tv_fragment_self_useName)); // 114

        u = open(UserInfoActivity.class, toProfile);
        // Logging out from the profile invalidates the token, clears the saved login and finishes
        // the profile screen. Main then starts WxLoginActivity and finishes.
        click(u.findViewById(R.id.tv_user_info_logoutBtn));
        assertFalse(BackendServer.isTokenValid(token));
        assertFalse(CommonUtils.isHaveLogin(a));
        assertTrue(u.isFinishing());
        assertEquals(WxLoginActivity.class.getName(), started(a)); // 106
        assertTrue(a.isFinishing());
    }
}
