/*
 * Token reply whose data is a plain string and not an object.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * 七牛云上传token返回, data为token字符串
 */
public class QiNiuCallbackData extends BaseCallbackData {

    private String data;

    public String getData() {
        return data;
    }
}
