/*
 * Divides byte/s by the unit's byte count: 2048 byte/s in KBps is 2048 / 1024 = 2.0.
 */
package cn.obvetro.speedtest.stsdk.unit;

/**
 * byte/s 换算
 */
public class UnitConverter {

    public static double convert(SpeedUnit unit, double bytesPerSecond) {
        return bytesPerSecond / unit.bytes;
    }

    /**
     * 上报用的单位: KB/s
     */
    public static double convert(double bytesPerSecond) {
        return convert(SpeedUnit.KBps, bytesPerSecond);
    }
}
