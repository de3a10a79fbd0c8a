/*
 * Robolectric tests that call the speed-test SDK's internal pieces one at a time: the server-list
 * fetcher and its preference-backed cache, HttpTransfer downloads and uploads, and the
 * SpeedRateModel workers, sampler and progress task. They also cover StatsReporter and the MD5 and
 * collection helpers. setUp starts StandIns and installs SdkServers before every test. Several
 * checks read SdkServers counters before and after a call and compare the difference, so earlier
 * tests do not disturb them.
 */
package cn.obvetro.speedtest.stsdk.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.bean.SpeedSample;
import cn.obvetro.speedtest.stsdk.net.HttpTransfer;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;
import cn.obvetro.speedtest.stsdk.util.Md5Utils;
import cn.obvetro.speedtest.stsdk.util.PreferenceStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.SdkServers;
import standin.StandIns;

/** The SDK's parts behind its certification, called directly. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkPartsTest {
    /**
     * Base URL whose download and upload paths the tests hit; the first server in the fetched list
     * must point at its download path.
     */
    private static final String SPEED = "https://nodes.sdk.example/speed/";

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        SdkServers.install();
    }

    @Test
    public void serverListIsCachedForThreeMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the stored cache time to 0 makes the cache look stale, so the first
        // getServerList fetches from the network.
        PreferenceStore.getInstance(app).putLong(ServerListCache.CACHE_TIME_KEY, 0);
        ServerListFetcher fetcher = new ServerListFetcher(app);
        int fetches = SdkServers.serverListFetches.get();
        List<ServerListsBean> list = fetcher.getServerList();
        assertEquals(SPEED + "download", list.get(0).getDownloadUrl());
        // A second call must return an equal list without fetching again, so the fetch counter
        // rises by one only.
        assertEquals(list.toString(), fetcher.getServerList().toString());
        assertEquals(fetches + 1, SdkServers.serverListFetches.get());
        // Backdating the stamp by exactly CACHE_VALID_MS puts the cache's age at or past the
        // limit. The extra fetch that follows shows that this boundary counts as expired.
        PreferenceStore.getInstance(app).putLong(ServerListCache.CACHE_TIME_KEY,
                System.currentTimeMillis() - ServerListCache.CACHE_VALID_MS);
        assertEquals(2, fetcher.getServerList().size());
        assertEquals(fetches + 2, SdkServers.serverListFetches.get());
    }

    @Test
    public void transfersReportEveryByteMoved() {
        AtomicLong down = new AtomicLong(), up = new AtomicLong();
        long uploaded = SdkServers.uploadedBytes.get();
        // Each transfer reports moved byte counts through a callback, and the sums are gathered in
        // AtomicLongs. They must equal SdkServers.DOWNLOAD_SIZE and HttpTransfer.uploadSize, and
        // the server-side uploadedBytes difference shows the upload body really arrived.
        new HttpTransfer().download(SPEED + "download", down::addAndGet);
        new HttpTransfer().upload(SPEED + "upload", up::addAndGet);
        assertEquals(SdkServers.DOWNLOAD_SIZE, down.get());
        assertEquals(HttpTransfer.uploadSize, up.get());
        assertEquals(HttpTransfer.uploadSize, SdkServers.uploadedBytes.get() - uploaded);
    }

    @Test
    public void uploadIsSentWhileItsProgressIsReported() throws Exception {
        // A JDK HttpServer on an ephemeral port answers GET with uploadSize zero bytes. For any
        // other method it drains the request body and counts the bytes it receives.
        HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
        AtomicLong received = new AtomicLong(), sent = new AtomicLong(), receivedAtHalf = new AtomicLong(-1);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, HttpTransfer.uploadSize);
                exchange.getResponseBody().write(new byte[HttpTransfer.uploadSize]);
            } else {
                byte[] buf = new byte[8192];
                for (int n; (n = exchange.getRequestBody().read(buf)) > 0; ) received.addAndGet(n);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        long start = System.nanoTime();
        new HttpTransfer().upload(url, n -> {
            // On the first progress report at or past half the body, the callback waits up to 100
            // × 20 ms, about two seconds, for the server to have received something. A positive
            // receivedAtHalf shows that bytes leave the client while progress is being reported,
            // not only after the whole body has been buffered.
            if (sent.addAndGet(n) >= HttpTransfer.uploadSize / 2 && receivedAtHalf.get() < 0) {
                for (int i = 0; i < 100 && received.get() == 0; i++) LockSupport.parkNanos(20_000_000L);
                receivedAtHalf.set(received.get());
            }
        });
        long uploadTime = System.nanoTime() - start;
        start = System.nanoTime();
        // Downloading the same number of bytes gives the yardstick time that the upload time is
        // compared with below.
        new HttpTransfer().download(url, n -> { });
        long downloadTime = System.nanoTime() - start;
        server.stop(0);
        assertTrue(receivedAtHalf.get() > 0);
        assertEquals(HttpTransfer.uploadSize, received.get());
        // The body goes out in chunks, not byte by byte, so sending it costs about what receiving it does.
        assertTrue(uploadTime + " ns up, " + downloadTime + " ns down", uploadTime < 10 * downloadTime);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void workersAndSamplerTurnTransfersIntoARate() throws Exception {
        // One pool thread runs the sampler, while THREAD_COUNT threads rerun DownloadWorker for
        // one second. Sleeping 1.3 s lets the last workers finish before shutdownNow interrupts
        // the pool.
        SpeedRateModel model = new SpeedRateModel(new HttpTransfer());
        ExecutorService pool = Executors.newFixedThreadPool(1 + SpeedRateModel.THREAD_COUNT);
        pool.submit(model.new SpeedSampler());
        long end = System.currentTimeMillis() + 1000;
        for (int i = 0; i < SpeedRateModel.THREAD_COUNT; i++) {
            pool.submit(() -> {
                while (System.currentTimeMillis() < end) model.new DownloadWorker(SPEED + "download").run();
            });
        }
        Thread.sleep(1300);
        pool.shutdownNow();
        assertTrue(pool.awaitTermination(2, TimeUnit.SECONDS)); // the sampler ends with its pool
        // samples is private, so it is read by reflection and copied into a fresh list before it
        // is checked.
        Field field = SpeedRateModel.class.getDeclaredField("samples");
        field.setAccessible(true);
        List<SpeedSample> samples = new ArrayList<>((List<SpeedSample>) field.get(model));
        assertTrue(samples.size() >= 3);
        // Each sample's rate must equal bytes × 1000 / duration. For example, 5000 bytes over a
        // duration of 250 gives 20000.
        for (SpeedSample s : samples) assertEquals(s.getBytes() * 1000.0 / s.getDuration(), s.getRate(), 1e-6);
        assertTrue(model.averageRate(samples) > 0);
    }

    @Test
    public void aFailingReportEndsTheRunWithOnError() throws Exception {
        SpeedRateModel model = new SpeedRateModel(new HttpTransfer()); // no server set: reporting throws
        List<Object> got = new CopyOnWriteArrayList<>();
        // The task runs on its own thread with a rate source that always returns 0. Because no
        // server is set, its report throws, and that NullPointerException must arrive as the only
        // callback, with no onEnd.
        Thread run = new Thread(model.new ProgressTask(100, new SpeedtestCallback() {
            public void onStart() {}
            public void onProcess(double speed) {}
            public void onEnd(double speed) { got.add(speed); }
            public void onError(Throwable t) { got.add(t); }
        }, new SpeedRateModel.RateSource() {
            public double currentRate() { return 0; }
            public double currentRawRate() { return 0; }
        }, SpeedRateModel.ProgressTask.TYPE_DOWNLOAD));
        run.setDaemon(true);
        run.start();
        // join caps the wait at two seconds, and the daemon flag keeps a hung task from holding
        // the JVM open.
        run.join(2000);
        // Idling the main looper runs any callback the task posted there before the count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertTrue(got.get(0) instanceof NullPointerException);
    }

    @Test
    public void statsReportReachesTheServerAndNeverThrows() {
        int n = SdkServers.reports.size();
        // Two reports are sent but only one new entry is expected. The second call, with a null
        // app id, must add nothing and still return without throwing.
        new StatsReporter().reportUpload("[Stand-in Node A]", 12.5, "app-1");
        new StatsReporter().reportDownload("[x]", 1, null);
        assertEquals(n + 1, SdkServers.reports.size());
        Map<String, String> report = SdkServers.reports.get(n);
        // The fields arrive as strings, and the rate is rendered as 12.5.
        assertEquals("upload [Stand-in Node A] 12.5 app-1",
                report.get("type") + " " + report.get("name") + " " + report.get("rate") + " " + report.get("app_id"));
    }

    @Test
    public void md5OfAFileAndCollectionSums() throws Exception {
        // 70000 random bytes from a fixed seed produce the same file on every run. All three MD5
        // routines must match the JDK digest written as 32 zero-padded lowercase hex digits.
        byte[] data = new byte[70000];
        new Random(7).nextBytes(data);
        File file = File.createTempFile("md5", ".bin");
        Files.write(file.toPath(), data);
        String want = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        assertEquals(want, Md5Utils.mappedFileMd5(file));
        assertEquals(want, Md5Utils.streamFileMd5(file));
        assertEquals(want, Md5Utils.fileMd5(file));
        // isEmpty accepts null, and sumDouble adds mixed Integer and Double elements: 1 + 2.5 =
        // 3.5.
        assertTrue(CollectionUtils.isEmpty((List<?>) null));
        assertEquals(3.5, CollectionUtils.sumDouble(Arrays.asList(1, 2.5)), 0);
    }
}
