/*
 * Carries one speed test result as plain strings that are set one by one before the object is
 * handed on. Implementing Serializable lets it travel inside an Intent or Bundle extra. Each speed
 * is stored as a number and a separate unit string.
 */
package com.soldalix.netspeedmanager.bean;

import java.io.Serializable;

/**
 * 一次测速的结果, 传给测速详情页
 */
public class SpeedContentBean implements Serializable {

    /**
     * Every field stays null until its setter runs, so readers must allow for values that were
     * never set.
     */
    private String netType;
    private String netName;
    private String ipAddress;
    /**
     * Holds the number part only, for example "12.5", while its unit such as "Mbps" is kept in
     * downloadUnit; uploadSpeed and uploadUnit pair the same way.
     */
    private String downloadSpeed;
    private String downloadUnit;
    private String uploadSpeed;
    private String uploadUnit;
    private String netDelay;
    private String recordTime;

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getNetName() {
        return netName;
    }

    public void setNetName(String netName) {
        this.netName = netName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getDownloadUnit() {
        return downloadUnit;
    }

    public void setDownloadUnit(String downloadUnit) {
        this.downloadUnit = downloadUnit;
    }

    public String getUploadSpeed() {
        return uploadSpeed;
    }

    public void setUploadSpeed(String uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public String getUploadUnit() {
        return uploadUnit;
    }

    public void setUploadUnit(String uploadUnit) {
        this.uploadUnit = uploadUnit;
    }

    public String getNetDelay() {
        return netDelay;
    }

    public void setNetDelay(String netDelay) {
        this.netDelay = netDelay;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
