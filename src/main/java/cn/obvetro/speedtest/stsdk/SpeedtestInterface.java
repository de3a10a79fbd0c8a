/*
 * Public entry point for the speed test. Each call queues a task on one background thread, which
 * takes the first server from ServerListFetcher and then either hands it to SpeedRateModel for a
 * download or upload run, or times PING_TIMES GETs of its ping URL. The executor has a single
 * thread, so tasks run one after another in call order and share the one speedModel, whose server
 * is set again at the start of each task. Exceptions inside a task, including an empty server
 * list, are caught and sent through mainHandler to the caller's onError. Ping results travel the
 * same way.
 */
package cn.obvetro.speedtest.stsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.bean.NameValue;
import cn.obvetro.speedtest.stsdk.bean.PingData;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.http.DefaultHttpRequester;
import cn.obvetro.speedtest.stsdk.http.HttpRequester;
import cn.obvetro.speedtest.stsdk.http.header.HeaderBuilder;
import cn.obvetro.speedtest.stsdk.model.ServerListFetcher;
import cn.obvetro.speedtest.stsdk.model.SpeedRateModel;
import cn.obvetro.speedtest.stsdk.net.HttpTransfer;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 测速对外接口: 主线程调用; 服务器列表、认证、ping 在后台线程做, 结果和错误都回到主线程
 */
public class SpeedtestInterface {
    /** ping 次数, 取最小值 */
    private static final int PING_TIMES = 3;

    private ServerListFetcher serverListFetcher;
    private SpeedRateModel speedModel;
    private HttpRequester httpRequester = new DefaultHttpRequester();
    /**
     * One worker thread, so download, upload and ping tasks never overlap and run in the order
     * they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper; every ping result and every error posted here reaches callers
     * through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Writes the app id and key into static SdkConfig, so the most recently constructed instance
     * decides them for the whole process.
     */
    public SpeedtestInterface(Context context, String appId, String appKey) {
        SdkConfig.APP_ID = appId;
        SdkConfig.APP_KEY = appKey;
        // Takes the application context, so holding it does not keep an activity alive.
        this.serverListFetcher = new ServerListFetcher(context.getApplicationContext());
        this.speedModel = new SpeedRateModel(new HttpTransfer());
    }

    public void getDownload(final SpeedtestCallback callback, final SpeedUnit unit) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // firstServer throws on an empty list; the catch below turns that into onError
                    // on the main thread.
                    speedModel.setServer(firstServer());
                    speedModel.download(callback, unit);
                } catch (final Exception e) {
                    postError(callback, e);
                }
            }
        });
    }

    public void getUpload(final SpeedtestCallback callback, final SpeedUnit unit) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    speedModel.setServer(firstServer());
                    speedModel.upload(callback, unit);
                } catch (final Exception e) {
                    postError(callback, e);
                }
            }
        });
    }

    /**
     * GET 服务器的 pingUrl 几次, 取最短的耗时(ms)
     */
    public void getPing(final PingCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerListsBean server = firstServer();
                    List<NameValue> headers = new HeaderBuilder().withDefaults().build();
                    long best = Long.MAX_VALUE;
                    for (int i = 0; i < PING_TIMES; i++) {
                        // Wall-clock time around a whole request, so connection setup and reading
                        // the body count in each round.
                        long start = System.currentTimeMillis();
                        // Only the elapsed time matters and the body is discarded; empty params
                        // leave the URL as is, and a null charset means UTF-8.
                        httpRequester.get(server.getPingUrl(), headers, new ArrayList<NameValue>(), null);
                        // Keeps the minimum: rounds of 48, 31 and 40 ms yield 31.
                        best = Math.min(best, System.currentTimeMillis() - start);
                    }
                    final PingData pingData = new PingData(best);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(pingData);
                        }
                    });
                } catch (final Exception e) {
                    // Any failed round aborts the whole ping, and no partial minimum is reported.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
    }

    public void destroy() {
        speedModel.destroy();
    }

    /**
     * 服务器列表的第一个; 列表为空时抛出
     */
    private ServerListsBean firstServer() {
        // Fetched again for every task, on the worker thread.
        List<ServerListsBean> servers = serverListFetcher.getServerList();
        if (CollectionUtils.isEmpty(servers)) {
            throw new IllegalArgumentException("Server List not allow empty!!!");
        }
        return servers.get(0);
    }

    /**
     * Shared by download and upload; ping posts on its own because its callback type differs.
     */
    private void postError(final SpeedtestCallback callback, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
