/*
 * Blocking request contract used by the SDK. Implementations return the response body as text and
 * report transport failures as IOException.
 */
package cn.obvetro.speedtest.stsdk.http;

import cn.obvetro.speedtest.stsdk.bean.NameValue;

import java.io.IOException;
import java.util.List;

/**
 * http请求, 返回响应体; charset 为 null 时用 UTF-8
 */
public interface HttpRequester {
    String get(String url, List<NameValue> headers, List<NameValue> params, String charset) throws IOException;

    String post(String url, List<NameValue> headers, List<NameValue> params, String charset) throws IOException;
}
