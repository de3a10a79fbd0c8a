/*
 * Generic holder for a platform reply with a status code, a message and a payload of type T; it is
 * filled through the setters and read through the getters.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * 接口返回: code, msg, data
 */
public class ApiResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
