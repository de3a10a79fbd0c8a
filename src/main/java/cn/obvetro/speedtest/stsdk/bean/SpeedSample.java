/*
 * Mutable measurement: set bytes and duration, then call computeRate before reading or comparing,
 * because rate stays 0 until then. compareTo orders by rate, so sorting puts the slowest sample
 * first.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * 一次采样: duration(ms)内传输的字节数和速率(byte/s), 按速率排序
 */
public class SpeedSample implements Comparable<SpeedSample> {
    private long bytes;
    private long duration;
    private double rate;

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public double getRate() {
        return rate;
    }

    public void computeRate() {
        // Converts ms to seconds: 2,048,000 bytes over 1600 ms gives 2,048,000 / 1.6 = 1,280,000
        // byte/s. Under double division a duration of 0 yields Infinity, or NaN for 0 bytes.
        rate = bytes / (duration / 1000.0);
    }

    @Override
    public int compareTo(SpeedSample other) {
        return Double.compare(rate, other.rate);
    }

    @Override
    public String toString() {
        return "{bytes=" + bytes + ", duration=" + duration + ", rate=" + rate + "}";
    }
}
