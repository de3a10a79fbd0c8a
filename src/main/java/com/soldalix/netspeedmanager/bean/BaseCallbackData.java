/*
 * Common code and msg fields inherited by AppVersionBean, LoginCallbackData, MyBean and
 * QiNiuCallbackData, each of which adds its own data.
 */
package com.soldalix.netspeedmanager.bean;

/**
 * 后台返回的公共部分: code和msg
 */
public class BaseCallbackData {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
