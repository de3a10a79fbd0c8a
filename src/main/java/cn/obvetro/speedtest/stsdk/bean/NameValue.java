/*
 * Name/value pair, fixed after construction, used both for HTTP headers and for query or form
 * parameters in DefaultHttpRequester.
 */
package cn.obvetro.speedtest.stsdk.bean;

/**
 * 请求头/请求参数的名和值
 */
public class NameValue {
    private String name;
    private String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
