/*
 * Contract for download and upload tests. Either may throw SpeedTestException, which
 * SpeedtestInterface catches and posts to the callback's onError.
 */
package cn.obvetro.speedtest.stsdk.model;

import cn.obvetro.speedtest.stsdk.SpeedtestCallback;
import cn.obvetro.speedtest.stsdk.exception.SpeedTestException;
import cn.obvetro.speedtest.stsdk.unit.SpeedUnit;

/**
 * 测速模型
 */
public interface SpeedModel {
    void download(SpeedtestCallback callback, SpeedUnit unit) throws SpeedTestException;

    void upload(SpeedtestCallback callback, SpeedUnit unit) throws SpeedTestException;

    void destroy();
}
