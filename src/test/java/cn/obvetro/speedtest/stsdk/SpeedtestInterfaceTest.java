/*
 * Robolectric tests that drive SpeedtestInterface through its public callbacks, with StandIns
 * started and SdkServers installed before each test. Every callback hands its argument to onMain,
 * and await pumps the main looper until a value has been recorded.
 */
package cn.obvetro.speedtest.stsdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.exception.SpeedTestException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SdkServers;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedtestInterfaceTest {
    private final List<Object> got = new CopyOnWriteArrayList<>();
    private SpeedtestInterface sdk;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        SdkServers.install();
        sdk = new SpeedtestInterface(RuntimeEnvironment.getApplication(), "YOUR_APP_ID", "YOUR_APP_KEY");
    }

    private void onMain(Object o) {
        // Values that arrive off the main thread are wrapped in a string, so type assertions like
        // instanceof fail and thread delivery is checked implicitly.
        got.add(Looper.myLooper() == Looper.getMainLooper() ? o : "off main: " + o);
    }

    private Object await() throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, idling the main looper every
        // round. It then requires exactly one recorded value, so an extra callback ahead of the
        // result fails the test.
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void downloadEndsInOnErrorBecauseCertificationIsRefused() throws Exception {
        // The first and only value recorded must be a SpeedTestException with a non-null message.
        // An onStart or onProcess arriving before it would break either the single-value check or
        // the instanceof check.
        sdk.getDownload(new SpeedtestCallback() {
            public void onStart() { onMain("start"); }
            public void onProcess(double speed) { onMain(speed); }
            public void onEnd(double speed) { onMain(speed); }
            public void onError(Throwable t) { onMain(t); }
        }, SpeedUnit.KBps);
        Object error = await();
        assertTrue(error instanceof SpeedTestException);
        assertNotNull(((Throwable) error).getMessage());
        sdk.destroy();
    }

    @Test
    public void pingTimesTheServersPingUrl() throws Exception {
        sdk.getPing(new PingCallback() {
            public void onResult(PingData pingData) { onMain(pingData); }
            public void onError(Exception e) { onMain(e); }
        });
        // The reported ping must fall between 0 and 4999 inclusive.
        long ping = ((PingData) await()).getPing();
        assertTrue(ping >= 0 && ping < 5000);
    }
}
