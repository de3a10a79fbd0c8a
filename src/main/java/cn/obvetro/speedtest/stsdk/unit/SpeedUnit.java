/*
 * Divisor table for UnitConverter; KBps stands for 1024 bytes per unit.
 */
package cn.obvetro.speedtest.stsdk.unit;

/**
 * 速度单位, 值为每单位的字节数
 */
public enum SpeedUnit {
    KBps(1024);

    final double bytes;

    SpeedUnit(double bytes) {
        this.bytes = bytes;
    }
}
