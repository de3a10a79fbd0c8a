/*
 * Receives either the shortest timed ping or the exception from SpeedtestInterface.getPing.
 */
package cn.obvetro.speedtest.stsdk;

import cn.obvetro.speedtest.stsdk.bean.PingData;

/**
 * ping回调, 在主线程
 */
public interface PingCallback {
    void onResult(PingData pingData);

    void onError(Exception e);
}
