/*
 * Drives app screens under Robolectric with no backend set up. Each test builds an activity and
 * taps views through the click helper. It then checks the intent that was started, the texts the
 * screen shows, or the clipboard and toast it leaves. The helper drains the main looper before
 * reading the started intent, so work posted by a click handler has run by then. The tab test also
 * recreates MainActivity, to check that its tab fragments come back.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldalix.netspeedmanager.bean.SpeedContentBean;
import com.soldalix.netspeedmanager.view.activity.*;
import com.soldalix.netspeedmanager.view.custom.ProgressWebView;
import com.soldalix.netspeedmanager.view.fragment.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Agreements, main tabs, test detail, contact service and about: screens that open and show without the backend. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs the tasks waiting on the main looper, so work posted by click handlers or fragment
     * transactions has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Taps the view, drains the looper, then takes the next activity intent that the activity
     * started, or null if none. Taking it consumes it, so a later call sees only intents started
     * after this one.
     */
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        Activity login = Robolectric.buildActivity(WxLoginActivity.class).setup().get();
        // Both arrays are indexed by protocol type. Type 0 is the privacy link, whose page URL
        // must end in the first name; type 1 is the service link, whose URL must end in the
        // second.
        String[] pages = {"yinsixieyi", "yonghuxieyi"};
        int[] links = {R.id.tv_wx_login_privacyProtocol, R.id.tv_wx_login_serviceProtocol};
        for (int type = 0; type < 2; type++) {
            Intent i = click(login, links[type]);
            assertEquals(PrivacyProtocolActivity.class.getName(), i.getComponent().getClassName());
            // The default of -1 makes a missing extra fail, since the expected value is always 0
            // or 1.
            assertEquals(type, i.getIntExtra("sendProtocolType", -1));
            // Builds the page from the exact intent the link started, so the URL check also covers
            // how the page reads that extra.
            Activity page = Robolectric.buildActivity(PrivacyProtocolActivity.class, i).setup().get();
            ProgressWebView wv = page.findViewById(R.id.wv_protocol_content);
            assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith(pages[type]));
        }
    }

    @Test
    public void mainTabsSwitchKeepingFragments() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        idle();
        FragmentManager fm = a.getSupportFragmentManager();
        // Right after setup the fragment list holds only the home tab, and it must already be
        // visible.
        Fragment home = fm.getFragments().get(0);
        assertTrue(home instanceof HomeFragment && home.isVisible());
        int[] tabs = {R.id.rb_main_bottom_tab_record, R.id.rb_main_bottom_tab_self, R.id.rb_main_bottom_tab_home};
        Class<?>[] shown = {RecordFragment.class, SelfFragment.class, HomeFragment.class};
        List<Fragment> first = null;
        // Two rounds of record, self, home: after each tap, only the fragment of that tab's class
        // is visible. The list is copied after the first round, so the second round can show that
        // switching added or replaced nothing.
        for (int round = 0; round < 2; round++) {
            for (int t = 0; t < 3; t++) {
                click(a, tabs[t]);
                for (Fragment f : fm.getFragments()) assertEquals(f.getClass() == shown[t], f.isVisible());
            }
            if (first == null) first = new ArrayList<>(fm.getFragments());
        }
        // Three tabs give three fragments, home keeps both its slot and its instance, and the
        // second round leaves the list equal to the first.
        assertEquals(3, first.size());
        assertSame(home, first.get(0));
        assertEquals(first, fm.getFragments());
        // the result link opens the detail screen
        assertEquals(TestDetailActivity.class.getName(), click(a, R.id.tv_home_testResult).getComponent().getClassName());
        // a recreated screen gets its tabs back from the framework
        List<Fragment> restored = c.recreate().get().getSupportFragmentManager().getFragments();
        // Matches by class rather than by instance, because recreation builds new fragment
        // objects.
        for (Class<?> tab : shown) assertTrue(restored.stream().anyMatch(tab::isInstance));
    }

    @Test
    public void testDetailShowsTheResult() {
        SpeedContentBean b = new SpeedContentBean();
        b.setNetType("WiFi"); b.setDownloadSpeed("12.5"); b.setDownloadUnit("MB/s"); b.setUploadSpeed("800.0");
        b.setUploadUnit("KB/s"); b.setRecordTime("2024/01/02 03:04"); b.setNetName("home-ap"); b.setIpAddress("10.0.0.7");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TestDetailActivity.class).putExtra("sendSpeedContent", b);
        Activity a = Robolectric.buildActivity(TestDetailActivity.class, i).setup().get();
        assertEquals("WiFi", text(a, R.id.tv_speed_detail_netTypeContent));
        // Joins four views so one check covers value and unit for both speeds: "12.5" + "MB/s" +
        // "800.0" + "KB/s".
        assertEquals("12.5MB/s800.0KB/s", text(a, R.id.tv_speed_detail_downloadContent) + text(a, R.id.tv_speed_detail_downloadUnit)
                + text(a, R.id.tv_speed_detail_uploadContent) + text(a, R.id.tv_speed_detail_uploadUnit));
        assertEquals("2024/01/02 03:04", text(a, R.id.tv_speed_detail_testTime));
        assertEquals("home-ap", text(a, R.id.tv_speed_detail_netName));
        assertEquals("IP:10.0.0.7", text(a, R.id.tv_speed_detail_ipAddress));
    }

    @Test
    public void contactCopiesServiceId() {
        Activity a = Robolectric.buildActivity(ContactServiceActivity.class).setup().get();
        // The copy tap must put the service id in the clip's first item and show the success
        // toast.
        click(a, R.id.tv_contact_service_copyBtn);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ExampleService001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.showedToast("复制成功"));
    }

    @Test
    public void aboutShowsVersion() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label must match this full text, prefix included.
        assertEquals("版本1.0.0", text(a, R.id.actv_about_version));
    }
}
