/*
 * Reads the device's current connection from ConnectivityManager and reduces it to a numeric
 * state. getNetName and getIpAddress both check that state first. State 0 makes both return ""
 * straight away, so they never touch WiFi, telephony or interface APIs while offline.
 */
package com.soldalix.netspeedmanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络状态: 类型、名称、IP
 */
public class NetUtils {

    /**
     * 0 无网络, 1 WiFi, 2 2G, 3 3G, 4 4G, 5 其他移动网络(流量)
     */
    public static int getNetworkState(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Having no active network and having one that is not connected both count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any connected type other than WiFi and mobile, such as Ethernet, returns 5 without
        // looking at the subtype.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 5;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Mobile subtypes not listed above, including any newer than LTE, fall back to 5.
            default:
                return 5;
        }
    }

    // WiFi时为WiFi名称, 移动网络时为运营商名称
    public static String getNetName(Context context) {
        int state = getNetworkState(context);
        if (state == 1) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The SSID comes wrapped in double quotes, so "\"Home\"" becomes Home.
            return wm.getConnectionInfo().getSSID().replace("\"", "");
        } else if (state != 0) {
            // Every non-zero state other than 1 lands here, including non-mobile types counted as
            // 5.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        }
        return "";
    }

    // 本机第一个非回环的IPv4地址, 没有时返回""
    public static String getIpAddress(Context context) {
        if (getNetworkState(context) == 0) {
            return "";
        }
        try {
            // Walks all interfaces in enumeration order, so the address returned need not belong
            // to the active network.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Socket or enumeration errors are logged and then fall through to "".
            LogUtil.e("getIpAddress()", e);
        }
        return "";
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing, which getNetworkState treats the same as being
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
