/*
 * Measures download or upload throughput against the selected server over a fixed 15-second run.
 * download and upload first certify, reset the shared counters and create a fresh pool. On that
 * pool they start four transfer workers that feed byte counts through addBytes, a sampler that
 * turns the bytes since the last sample into a SpeedSample roughly every 200 ms, and a
 * ProgressTask that posts the current rate to the callback on the main thread every 40 ms.
 * Download rates come from a trimmed set of samples; upload rates come from total bytes over
 * elapsed time. When the run ends or fails, destroy stops the workers and shuts the pool down.
 * setServer must be called before either test starts.
 */
package cn.obvetro.speedtest.stsdk.model;

import android.os.Handler;
import android.os.Looper;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.bean.SpeedSample;
import cn.obvetro.speedtest.stsdk.exception.SpeedTestException;
import cn.obvetro.speedtest.stsdk.net.TransferModel;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;
import cn.obvetro.speedtest.stsdk.unit.UnitConverter;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedRateModel implements SpeedModel {
    public static final String TAG = SpeedRateModel.class.getSimpleName();

    /**
     * The four transfer workers plus the sampler and the progress task make up the six threads of
     * POOL_SIZE, so every long-running task of one test runs at once.
     */
    public static final int THREAD_COUNT = 4;
    public static final int POOL_SIZE = THREAD_COUNT +2;
    public static final int CHUNK_SIZE = 1024*10;

    /**
     * sampleIntervalMs paces the progress callbacks. minElapsedMs is both the sampler's period and
     * the warm-up after startTime before any sample or upload rate is produced.
     */
    private long sampleIntervalMs = 40;
    private long minElapsedMs = 200;
    /**
     * A value of -1 means no sample has been taken yet, so the first sample's duration is measured
     * from startTime.
     */
    private AtomicLong lastSampleTime = new AtomicLong(-1);
    private boolean downloading = false;
    private boolean uploading = false;

    /**
     * Written by the sampler and read by the rate calculations on the main thread. Copy-on-write
     * lets those reads iterate without a lock.
     */
    private List<SpeedSample> samples =
            new CopyOnWriteArrayList<SpeedSample>();

    /**
     * Stays -1 until the first worker of a test runs. started makes sure only one worker sets it.
     */
    private AtomicLong startTime = new AtomicLong(-1);
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Also serves as the lock that pairs addBytes with the sampler's read-and-reset.
     */
    private AtomicLong bytesSinceSample = new AtomicLong(0);
    private AtomicLong totalBytes = new AtomicLong();

    /**
     * Replaced by a new pool in resetState at the start of every test.
     */
    private ExecutorService executor =new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread samplerThread = new Thread(new SpeedSampler());
    private TransferModel transferModel;
    private Certifier certifier;
    private StatsReporter reporter;

    private ServerListsBean server;

    public SpeedRateModel(TransferModel transferModel) {
        samplerThread.setPriority(Thread.MAX_PRIORITY);
        this.transferModel = transferModel;
        // onStart is called once, here in the constructor, while onFinish is called from destroy.
        this.transferModel.onStart();
        this.certifier = new Certifier();
        this.reporter = new StatsReporter();
    }

    /**
     * Divides by n - 1. For example, rates 2 and 4 with mean 3 give a total of 2, so sqrt(2 / 1) ≈
     * 1.414. A single sample gives 0/0, which is NaN.
     */
    private double computeStdDev(List<SpeedSample> samples, double mean) {
        // sample standard deviation
        double total = 0;
        for (int i = 0; i < samples.size(); i++)
        {
            total += (samples.get(i).getRate() - mean)*(samples.get(i).getRate() - mean);
        }
        return Math.sqrt(total / (samples.size() - 1));
    }

    /**
     * Runs on a pool thread for the whole test and turns accumulated bytes into timed samples
     * until the pool is shut down.
     */
    class SpeedSampler implements Runnable{
        @Override
        public void run() {
            while (true){
                try {
                    try {
                        // Sleeps minElapsedMs rather than sampleIntervalMs, so at most one sample
                        // is taken about every 200 ms.
                        Thread.sleep(minElapsedMs);
                    } catch (InterruptedException e) {
                        // destroy stopped the pool: this sampler ends with it
                        return;
                    }
                    //first check if we've started downloading
                    if(startTime.get() == -1
                            || (System.currentTimeMillis() - startTime.get()) < minElapsedMs){
                        continue;
                    }

                    synchronized (bytesSinceSample){
                        SpeedSample sample = new SpeedSample();

                        // For example, with the start at 1,000 and the first sample at 1,400 the
                        // duration is 400. The next sample at 1,600, with lastSampleTime at 1,400,
                        // gets 200.
                        long duration = lastSampleTime.get() == -1 ?
                                System.currentTimeMillis() - startTime.longValue()
                                : System.currentTimeMillis() - lastSampleTime.get();

                        sample.setDuration(duration);
                        sample.setBytes(bytesSinceSample.longValue());

                        // A window with no bytes is dropped and lastSampleTime is kept, so its
                        // time is folded into the next sample's duration instead of counting as a
                        // zero-rate sample.
                        if (sample.getBytes() > 0){
                            sample.computeRate();
                            samples.add(sample);
                            lastSampleTime.set(System.currentTimeMillis());
                            bytesSinceSample.set(0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addBytes(long count) {
        // Adding under the sampler's lock means bytes that arrive during a sample land wholly
        // before or after the reset. totalBytes needs no lock because only the upload rate reads
        // it, as a running total.
        synchronized (bytesSinceSample) {
            bytesSinceSample.addAndGet(count);
        }
        totalBytes.addAndGet(count);
    }

    class DownloadWorker implements Runnable {
        private String url;
        public DownloadWorker(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // getAndSet lets only the first worker of a test enter. The inner check keeps a
                // start time that is already set.
                if(!started.getAndSet(true)) {
                    synchronized (startTime){
                        if(startTime.longValue() <= 0){
                            startTime.set(System.currentTimeMillis());
                        }
                    }
                }
                Logger.info("下载线程开启");
                // When download returns or fails, the worker queues a fresh copy of itself while
                // downloading is set and the pool is live. This keeps four transfers going until
                // destroy.
                transferModel.download(url, new TransferModel.ProgressListener() {
                    @Override
                    public void onProgress(long byteCount) {
                        addBytes(byteCount);
                    }
                });
                if(downloading && !executor.isShutdown()) executor.submit(new DownloadWorker(url));
            } catch(Exception e) {
                Logger.info("测速线程Download发生异常-->"+e.getCause());
                e.printStackTrace();
                if(downloading && !executor.isShutdown()) executor.submit(new DownloadWorker(url));
            }
        }
    }

    class UploadWorker implements Runnable{
        private String url;
        public UploadWorker(String url) {
            this.url = url;
        }
        @Override
        public void run() {
            try {
                if(!started.getAndSet(true)) {
                    synchronized (startTime){
                        if(startTime.longValue() <= 0){
                            startTime.set(System.currentTimeMillis());
                        }
                    }
                }
                Logger.info("上传线程开启");
                // Same resubmission rule as the download worker, keyed on uploading.
                transferModel.upload(url, new TransferModel.ProgressListener() {
                    @Override
                    public void onProgress(long byteCount) {
                        addBytes(byteCount);
                    }
                });
                if(uploading && executor!=null && !executor.isShutdown()) executor.submit(new UploadWorker(url));
            }catch (Exception e){
                Logger.info("测速线程Upload发生异常-->"+e.getCause());
                Logger.logError(e);
                if(uploading && executor!=null && !executor.isShutdown()) executor.submit(new UploadWorker(url));
            }
        }
    }

    /**
     * Drives the callback for one test. It posts onStart, then a rate every sampleIntervalMs, and
     * at durationMs it reports the raw rate and posts onEnd followed by destroy.
     */
    class ProgressTask implements Runnable{
        public static final int TYPE_DOWNLOAD = 1;
        public static final int TYPE_UPLOAD = 2;
        private long startMs = 0;
        private long durationMs;//持续时间
        private RateSource rateSource;
        private SpeedtestCallback callback;
        private int type = TYPE_DOWNLOAD;

        public ProgressTask(long durationMs, SpeedtestCallback callback, RateSource source, int type) {
            this.durationMs = durationMs;
            this.rateSource = source;
            this.callback = callback;
            this.type = type;
            // Non-positive durations are rejected. Both tests pass 15000.
            if(this.durationMs <= 0){
                throw new IllegalArgumentException("time is illegal!!");
            }
        }

        @Override
        public void run() {
            // Timed from when the task starts running on the pool, not from when it was built.
            startMs = System.currentTimeMillis();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });

            while (true){
                try {
                    try {
                        try {
                            Thread.sleep(sampleIntervalMs);
                        } catch (InterruptedException e) {
                            // destroy stopped the pool: no more progress is posted
                            return;
                        }

                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                // The rate is computed when the main thread runs this runnable,
                                // not when it is posted.
                                callback.onProcess(rateSource.currentRate());
                            }
                        });
                        // The report runs on this pool thread before onEnd is posted, with the
                        // server name in square brackets.
                        if ((System.currentTimeMillis() - startMs) >= durationMs) {
                            //发送测试信息
                            if(type == TYPE_DOWNLOAD){
                                reporter.reportDownload("["+server.getName()+"]", rateSource.currentRawRate(), SdkConfig.APP_ID);
                            }else if(type == TYPE_UPLOAD){
                                reporter.reportUpload("["+server.getName()+"]", rateSource.currentRawRate(), SdkConfig.APP_ID);
                            }
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onEnd(rateSource.currentRate());
                                    // destroy comes after onEnd because destroy zeroes totalBytes.
                                    // The upload rate read by onEnd would otherwise be 0.
                                    SpeedRateModel.this.destroy();
                                }
                            });
                            break;
                        }
                    } catch (Exception e) {
                        // a failed step is logged and handed to the handler below
                        e.printStackTrace();
                        throw e;
                    }
                } catch(final Exception e) {
                    // Here destroy runs on the pool thread before onError is posted, which also
                    // interrupts any other tasks still sleeping.
                    SpeedRateModel.this.destroy();
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                    break;
                }
            }
        }
    }

    private void postToMain(Runnable runnable){
        mainHandler.post(runnable);
    }

    /**
     * Empty gives 0 and three or fewer samples are used whole. Larger lists are sorted in a copy,
     * so the shared list keeps its order. Only sorted positions size/10 up to size*2/3 are summed;
     * for example, 30 samples keep positions 3 to 19, which is 17 samples.
     */
    private double computeTrimmedRate(List<SpeedSample> samples){
        if(CollectionUtils.isEmpty(samples)) return 0;

        double totalBytes = 0;
        double totalDuration = 0;

        if(samples.size() > 3) {
            List<SpeedSample> sortList = new ArrayList<SpeedSample>(samples);
            Collections.sort(sortList);
            int trim_start = samples.size() /10;
            int trim_end = samples.size() * 2/3;
            if(trim_start < 0) trim_start = 0;
            if(trim_end > sortList.size()) trim_end = sortList.size();
            for(int i=trim_start; i<trim_end; i++){
                totalBytes += sortList.get(i).getBytes();
                totalDuration += sortList.get(i).getDuration();
            }
        }else{
            for(SpeedSample sample : samples){
                totalBytes += sample.getBytes();
                totalDuration += sample.getDuration();
            }
        }

        // Summed bytes over summed milliseconds, in bytes per second. For example, 600,000 bytes
        // over 1,500 ms gives 400,000 bytes/s.
        double rate = totalBytes / (totalDuration / 1000);//byte/s
        Logger.info("下载结果上报----> "+samples.toString());
        Logger.info("下载结果数据----> sum data:"+totalBytes+", sum time:"+totalDuration+", result rate:"+rate);
        return rate;
    }

    /**
     * Fewer than six samples gives 0, since a size of exactly 5 falls to the final else. It uses
     * the same sorted window as computeTrimmedRate.
     */
    private double computeStableRate(List<SpeedSample> samples){
        if(CollectionUtils.isEmpty(samples)) return 0;
        if(samples.size() < 5) return 0;

        long totalBytes = 0;
        double totalDuration = 0;

        if(samples.size() > 5) {
            List<SpeedSample> sortList = new ArrayList<SpeedSample>(samples);
            Collections.sort(sortList);
            int trim_start = samples.size() /10;
            int trim_end = samples.size() * 2/3;
            List<SpeedSample> trimSubArray = sortList.subList(trim_start, trim_end);
            // The window must hold at least three samples. For example, 6 samples give positions 0
            // to 3, which is four samples, so a rate is produced.
            if(!CollectionUtils.isEmpty(trimSubArray) && trimSubArray.size() >=3) {
                for (int i = 0; i < trimSubArray.size(); i++) {
                    totalBytes += trimSubArray.get(i).getBytes();
                    totalDuration += trimSubArray.get(i).getDuration();
                }
            }else{//数据不足, 返回0
                return 0;
            }
        }else{
            return 0;
        }

        double rate = totalBytes / (totalDuration / 1000);//byte/s
        return rate;
    }

    /**
     * Unweighted mean of the per-sample rates. An empty list gives 0/0, which is NaN.
     */
    public double averageRate(List<SpeedSample> samples){
        int sampleCount = 0;
        double cumulativeRate = 0;

        for (int i=0; i<samples.size(); i++){
            cumulativeRate += samples.get(i).getRate();
            sampleCount++;
        }

        return cumulativeRate / sampleCount;
    }

    private void resetState() throws SpeedTestException {
        // Certifies again, so each test certifies twice. On failure it throws before any counter
        // is touched.
        boolean certSuccess = certifier.certify();
        if(!certSuccess){
            throw new SpeedTestException();
        }
        bytesSinceSample.set(0);
        totalBytes.set(0);
        startTime.set(-1);
        started.set(false);
        lastSampleTime.set(-1);
        samples.clear();
        // A new pool is needed because destroy leaves the previous one shut down.
        executor =new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void destroy() {
        Logger.info("|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");
        Logger.info("-------------------------------SpeedRateModel#destroy--------------------------");
        Logger.info("|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");

        // Clearing the flags stops workers from queueing new copies of themselves.
        downloading = false;
        uploading = false;
        started = new AtomicBoolean(false);
        // shutdownNow interrupts the sleeping sampler and progress task, which return on
        // interrupt. Because of the isShutdown guard, a second destroy only resets the flags and
        // totalBytes.
        if(executor != null && !executor.isShutdown()){
            try {
                transferModel.onFinish();
                executor.shutdownNow();
                Logger.info("--destroy--结束");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        totalBytes.set(0);
    }

    @Override
    public void download(final SpeedtestCallback callback, final SpeedUnit unit) throws SpeedTestException {
        boolean certSuccess = certifier.certify();
        if(!certSuccess){
            throw new SpeedTestException();
        }
        if(server==null){
            throw new IllegalArgumentException("Server List not allow empty!!!");
        }
        // A second call during a running download posts an error to the callback instead of
        // starting another run.
        if(downloading) {
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("download is running!!"));
                }
            });
            return;
        }

        downloading = true;
        resetState();

        // The Thread object is submitted as a Runnable, so a pool thread runs SpeedSampler's loop
        // and the Thread itself is never started.
        executor.submit(samplerThread);
        for (int i = 0; i < THREAD_COUNT; i++) {
            DownloadWorker worker = new DownloadWorker(server.getDownloadUrl());
            executor.submit(worker);
        }

        // Both rates for download come from the trimmed samples, so they track the sampler rather
        // than the running total.
        ProgressTask task = new ProgressTask(15000, callback, new RateSource() {
            @Override
            public double currentRate() {
                return UnitConverter.convert(unit, computeTrimmedRate(samples));
            }

            @Override
            public double currentRawRate(){
                return UnitConverter.convert(computeTrimmedRate(samples));
            }
        }, ProgressTask.TYPE_DOWNLOAD);
        executor.execute(task);
    }

    public void setServer(ServerListsBean server) {
        this.server = server;
    }

    public ServerListsBean getServer(){
        return server;
    }

    /**
     * currentRate is in the caller's unit for the callbacks. currentRawRate uses the one-argument
     * conversion for the report.
     */
    interface RateSource{
        double currentRate();
        double currentRawRate();
    }

    @Override
    public void upload(final SpeedtestCallback callback, final SpeedUnit unit) throws SpeedTestException {
        boolean certSuccess = certifier.certify();
        if(!certSuccess){
            throw new SpeedTestException();
        }
        if(server==null){
            throw new IllegalArgumentException("Server List not allow empty!!!");
        }
        // A second call during a running upload posts an error instead of starting another run.
        if(uploading) {
            this.postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("upload is running!!"));
                }
            });
            return;
        }
        Logger.info("线程池打印---> "+executor);
        uploading = true;
        resetState();

        Logger.info("线程池打印---> "+executor);
        executor.submit(samplerThread);
        for (int i = 0; i < THREAD_COUNT; i++) {
            executor.submit(new UploadWorker(server.getUploadUrl()));
        }
        ProgressTask task = new ProgressTask(15000, callback, new RateSource() {
            @Override
            public double currentRate() {
                // Cumulative rate from the start of the test. For example, 5,000,000 bytes after
                // 2,500 ms gives 2,000,000 bytes/s before conversion, and it is 0 during the first
                // 200 ms.
                if(startTime.get() == -1
                        || (System.currentTimeMillis() - startTime.get()) < minElapsedMs){
                    return 0;
                }
                return UnitConverter.convert(unit, totalBytes.get() / ((System.currentTimeMillis() - startTime.get()) / 1000.0));
            }

            @Override
            public double currentRawRate() {
                if(startTime.get() == -1
                        || (System.currentTimeMillis() - startTime.get()) < minElapsedMs){
                    return 0;
                }
                return UnitConverter.convert(totalBytes.get() / ((System.currentTimeMillis() - startTime.get()) / 1000.0));
            }
        },ProgressTask.TYPE_UPLOAD);
        executor.execute(task);
    }
}
