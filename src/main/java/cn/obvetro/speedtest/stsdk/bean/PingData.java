/*
 * Carries the shortest of the timed ping GETs, as computed in SpeedtestInterface.getPing.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * ping 结果
 */
public class PingData {
    /** 延迟, ms */
    private long ping;

    public PingData(long ping) {
        this.ping = ping;
    }

    public long getPing() {
        return ping;
    }
}
