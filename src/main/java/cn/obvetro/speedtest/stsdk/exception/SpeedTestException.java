/*
 * Checked failure declared by SpeedModel download and upload, with a fixed message and no cause.
 */
package cn.obvetro.speedtest.stsdk.exception;

/**
 * 测速失败: SDK认证没有通过
 */
public class SpeedTestException extends Exception {

    public SpeedTestException() {
        super("SDK认证失败");
    }
}
