/*
 * Static holders for the whole process; each SpeedtestInterface constructor overwrites APP_ID and
 * APP_KEY.
 */
package cn.obvetro.speedtest.stsdk;

/**
 * SDK配置: 平台申请的appid/appkey, 认证通过后的token
 */
public class SdkConfig {
    public static String APP_ID;
    public static String APP_KEY;
    public static String certToken;
}
