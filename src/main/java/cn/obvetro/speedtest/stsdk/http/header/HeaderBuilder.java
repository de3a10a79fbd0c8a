/*
 * Collects headers in insertion order. build returns the live list and not a copy, so further
 * withDefaults calls on the same builder add to a list already handed out.
 */
package cn.obvetro.speedtest.stsdk.http.header;

import cn.obvetro.speedtest.stsdk.bean.NameValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求头
 */
public class HeaderBuilder {
    private List<NameValue> headers = new ArrayList<NameValue>();

    public HeaderBuilder withDefaults() {
        headers.add(new NameValue("Accept", "application/json"));
        headers.add(new NameValue("Accept-Charset", "UTF-8"));
        return this;
    }

    public List<NameValue> build() {
        return headers;
    }
}
