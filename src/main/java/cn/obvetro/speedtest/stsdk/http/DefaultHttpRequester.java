/*
 * Blocking HTTP client over HttpURLConnection. get appends the URL-encoded params as a query
 * string, and post writes them as a form body. Both read the whole response into a String in the
 * chosen charset and then disconnect. A null charset means UTF-8 throughout. Headers are applied
 * in list order with setRequestProperty, so a later duplicate name replaces an earlier one.
 */
package cn.obvetro.speedtest.stsdk.http;

import cn.obvetro.speedtest.stsdk.bean.NameValue;
import cn.obvetro.speedtest.stsdk.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * HttpURLConnection 实现: GET 参数拼在 query 里, POST 参数表单编码
 */
public class DefaultHttpRequester implements HttpRequester {

    @Override
    public String get(String url, List<NameValue> headers, List<NameValue> params, String charset) throws IOException {
        String query = encode(params, charset(charset));
        // An empty params list leaves the URL as is. Params a=1 and b=x y give url?a=1&b=x+y,
        // because URLEncoder uses form encoding.
        HttpURLConnection con = (HttpURLConnection) new URL(query.isEmpty() ? url : url + "?" + query).openConnection();
        for (NameValue header : headers) {
            con.setRequestProperty(header.getName(), header.getValue());
        }
        return readBody(con, charset(charset));
    }

    @Override
    public String post(String url, List<NameValue> headers, List<NameValue> params, String charset) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        for (NameValue header : headers) {
            con.setRequestProperty(header.getName(), header.getValue());
        }
        // Set after the caller's headers, so it replaces any Content-Type among them.
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset(charset));
        // getOutputStream opens the connection. The body is fully written and closed here before
        // readBody asks for the response.
        OutputStream out = con.getOutputStream();
        try {
            out.write(encode(params, charset(charset)).getBytes(charset(charset)));
        } finally {
            IoUtils.close(out);
        }
        return readBody(con, charset(charset));
    }

    private static String charset(String charset) {
        return charset == null ? "UTF-8" : charset;
    }

    private static String encode(List<NameValue> params, String charset) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (NameValue param : params) {
            // The separator goes before every pair except the first.
            if (builder.length() > 0) builder.append('&');
            builder.append(URLEncoder.encode(param.getName(), charset)).append('=')
                    .append(URLEncoder.encode(param.getValue(), charset));
        }
        return builder.toString();
    }

    private static String readBody(HttpURLConnection con, String charset) throws IOException {
        InputStream in = null;
        try {
            in = con.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            // Decodes only after all bytes are collected, so a multi-byte character split across
            // two 4096-byte reads still decodes correctly.
            return body.toString(charset);
        } finally {
            // Runs even when reading fails, closing the stream and releasing the connection.
            IoUtils.close(in);
            con.disconnect();
        }
    }
}
