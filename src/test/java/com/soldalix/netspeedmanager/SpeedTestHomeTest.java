/*
 * Tests the Home speed test in MainActivity for a logged-in user on a shadowed Wi-Fi network named
 * "home-ap". SdkServers counts the SDK's certification requests and refuses each one, which ends
 * in a toast and a reset of the fragment. Because of that, the tests call the fragment's own
 * SpeedtestCallback, read by reflection, to walk the start, download, upload and end steps.
 * RxJava's computation scheduler is swapped for a TestScheduler, so the progress ticker moves only
 * when a test advances it, and tearDown restores the plugins. The last test follows the saved
 * record to the backend, the detail screen and the record tab.
 */
package com.soldalix.netspeedmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import com.google.gson.Gson;
import com.soldalix.netspeedmanager.bean.LoginCallbackData;
import com.soldalix.netspeedmanager.utils.CommonUtils;
import com.soldalix.netspeedmanager.utils.NetUtils;
import com.soldalix.netspeedmanager.view.activity.*;
import com.soldalix.netspeedmanager.view.fragment.HomeFragment;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import standin.*;

/** The Home speed test and its detail screen. The SDK's licence check refuses, so the steps behind it start at its callback. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestHomeTest {
    /**
     * Current, download and upload speed views, each followed by its unit. The reset check expects
     * all six empty, and the last test writes entries 2 to 5 back.
     */
    private static final int[] SHOWN = {R.id.tv_home_curSpeedContent, R.id.tv_home_curSpeedUnit, R.id.tv_home_downloadSpeedContent,
            R.id.tv_home_downloadSpeedUnit, R.id.tv_home_uploadSpeedContent, R.id.tv_home_uploadSpeedUnit};
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        SdkServers.install();
        BackendServer.reset();
        BackendServer.install();
        String token = BackendServer.login("o5", "小红", "");
        CommonUtils.saveLoginDataHandler(app, new Gson().fromJson("{token:'" + token + "',user_info:{nickname:'小红'}}",
                LoginCallbackData.DataBean.class));
        // A connected Wi-Fi network as the active one gives the "(WiFi)" status label and the WiFi
        // net type in the record and the detail screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // This SSID is what the record and the detail screen show as the network name.
        shadowOf(wifi).setSSID("home-ap");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // After setup, the first fragment is Home, which the reflection helpers read and write.
        home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        // Restores RxJava's and RxAndroid's default schedulers, so a TestScheduler or trampoline
        // set by one test does not leak into the next.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 400 times, 50 ms apart (about 20 s), draining the main looper each time, because
     * SDK and backend replies finish off the main thread and post back. It fails with "timed out"
     * if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Reads a private HomeFragment field by name. If a value is passed, it writes that value
     * first, so the return is the new value.
     */
    private Object field(String name, Object... set) throws Exception {
        Field f = HomeFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        if (set.length > 0) f.set(home, set[0]);
        return f.get(home);
    }

    /**
     * Joins view texts with single spaces and trims the result, so views that are all empty give
     * "".
     */
    private String text(Activity a, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) sb.append(((TextView) a.findViewById(id)).getText()).append(' ');
        return sb.toString().trim();
    }

    /**
     * The state after a refused certification: the refusal toast, the disposable set to null,
     * degree 0, all speed views empty, the start button enabled again and the result link visible.
     */
    private void assertReset() throws Exception {
        assertEquals("SDK认证失败", ShadowToast.getTextOfLatestToast());
        assertNull(field("mCompositeDisposable"));
        assertEquals(0, field("cur_degree"));
        assertEquals("", text(main, SHOWN));
        assertTrue(main.findViewById(R.id.tv_home_startBtn).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_home_testResult).getVisibility());
    }

    @Test
    public void refusedStartToastsAndResets() throws Exception {
        // The counter is shared across tests, so the check compares against its value before the
        // tap: one start must add exactly one certification.
        int certs = SdkServers.certifications.get();
        main.findViewById(R.id.tv_home_startBtn).performClick();
        // The start button is disabled as soon as it is tapped, before the SDK answers.
        assertFalse(main.findViewById(R.id.tv_home_startBtn).isEnabled());
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(certs + 1, SdkServers.certifications.get());
        assertReset();
    }

    @Test
    public void leavingDuringATestStopsTheBar() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // The clock is installed before start, so the ticker set up by onStart runs on it; onStart
        // is called directly because the refused SDK never reaches it.
        main.findViewById(R.id.tv_home_startBtn).performClick();
        ((SpeedtestCallback) field("mSpeedTestCallback")).onStart();
        ProgressBar bar = main.findViewById(R.id.pb_home_testContent);
        clock.advanceTimeBy(300, TimeUnit.MILLISECONDS);
        idle();
        int progress = bar.getProgress();
        assertTrue(progress > 0);
        // Removes Home while the ticker runs. A further second on the clock must leave the bar's
        // progress unchanged, which shows the ticker was stopped.
        main.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        idle();
        assertEquals(progress, bar.getProgress());
        await(() -> ShadowToast.shownToastCount() == 1); // the SDK's refusal comes after, and touches no view
    }

    @Test
    public void callbackStepsShowSendAndListTheResult() throws Exception {
        SpeedtestCallback sdk = (SpeedtestCallback) field("mSpeedTestCallback");
        ProgressBar bar = main.findViewById(R.id.pb_home_testContent);
        // the ticker and the bar move with this clock, on the main thread, ahead of the SDK's refusals
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Trampoline applies only while start runs, so the subscriptions made by onStart run
        // inline. The reset right after returns later main-thread work to the looper.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        int certs = SdkServers.certifications.get();
        main.findViewById(R.id.tv_home_startBtn).performClick();
        sdk.onStart();
        RxAndroidPlugins.reset();
        // A process value of 2048 shows as "2.0 MB/s" in both the current and the download views.
        // After one simulated second the bar reads 34 and the needle degree 36.
        sdk.onProcess(2048);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(34, bar.getProgress());
        assertEquals("下载(WiFi) 2.0 MB/s 2.0 MB/s", text(main, R.id.tv_home_curStatus, R.id.tv_home_curSpeedContent,
                R.id.tv_home_curSpeedUnit, R.id.tv_home_downloadSpeedContent, R.id.tv_home_downloadSpeedUnit));
        assertEquals(36, field("cur_degree"));
        // Ending the download phase switches the status to upload. A process value of 512 stays in
        // KB/s as "512.0 KB/s", with degree 9.
        sdk.onEnd(2048);
        sdk.onProcess(512);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("上传(WiFi) 512.0 KB/s 512.0 KB/s", text(main, R.id.tv_home_curStatus, R.id.tv_home_curSpeedContent,
                R.id.tv_home_curSpeedUnit, R.id.tv_home_uploadSpeedContent, R.id.tv_home_uploadSpeedUnit));
        assertEquals(9, field("cur_degree"));
        // Keeps the six texts before the refusals clear them, for example "512.0 KB/s 2.0 MB/s
        // 512.0 KB/s".
        String shown = text(main, SHOWN);
        // the download's and the upload's requests both end at the SDK's check
        await(() -> ShadowToast.shownToastCount() == 2);
        // Each phase asks for certification once, so two phases add two.
        assertEquals(certs + 2, SdkServers.certifications.get());
        assertReset();

        // the upload's end, with the run's state as the fragment held it
        field("isWork", true);
        // Indexes 2 to 5 of the saved texts are the download and upload pairs. With the example
        // above, "2.0", "MB/s", "512.0" and "KB/s" go back into those four views, as the fragment
        // held them before the reset.
        String[] parts = shown.split(" ");
        for (int i = 2; i < SHOWN.length; i++) ((TextView) main.findViewById(SHOWN[i])).setText(parts[i]);
        // Ending the upload with isWork set makes the fragment post one record for user "o5". The
        // record carries the SSID, each speed joined with its unit, and a delay of digits followed
        // by "ms".
        sdk.onEnd(512);
        await(() -> BackendServer.records("o5").size() == 1);
        BackendServer.Record r = BackendServer.records("o5").get(0);
        assertEquals("home-ap 2.0MB/s 512.0KB/s", r.name + " " + r.download + " " + r.upload);
        assertTrue(r.delayed.matches("\\d+ms"));
        // The bar returns to 0 once the run has ended.
        await(() -> bar.getProgress() == 0);

        main.findViewById(R.id.tv_home_testResult).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(TestDetailActivity.class, i).setup().get();
        // The detail screen's address matches NetUtils; when that address is empty, the pattern
        // expects "IP:null".
        String ip = NetUtils.getIpAddress(app);
        assertTrue(text(detail,
                R.id.tv_speed_detail_netTypeContent, R.id.tv_speed_detail_downloadContent, R.id.tv_speed_detail_downloadUnit,
                R.id.tv_speed_detail_uploadContent, R.id.tv_speed_detail_uploadUnit, R.id.tv_speed_detail_testTime,
                R.id.tv_speed_detail_netName, R.id.tv_speed_detail_ipAddress).matches("WiFi 2.0 MB/s 512.0 KB/s "
                + "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d home-ap IP:" + (ip.isEmpty() ? null : ip)));

        main.findViewById(R.id.rb_main_bottom_tab_record).performClick();
        idle();
        RecyclerView list = main.findViewById(R.id.rv_main_record_content);
        await(() -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out the RecyclerView at a fixed size makes it create its row views;
        // without this step, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(r.delayed, ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_record_delayContent)).getText());
    }
}
