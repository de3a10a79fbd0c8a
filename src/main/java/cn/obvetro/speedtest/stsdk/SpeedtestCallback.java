/*
 * Events of one download or upload run; onError also receives exceptions caught in
 * SpeedtestInterface.
 */
package cn.obvetro.speedtest.stsdk;

/**
 * 下载/上传测速回调, 都在主线程
 */
public interface SpeedtestCallback {
    void onStart();

    void onProcess(double speed);

    void onEnd(double speed);

    void onError(Throwable t);
}
