/*
 * Runs WeChat REST GET requests on a fresh thread for each call and posts the result to the
 * caller's Handler, which delivers it on its own looper. sendWxAPI decodes the body as text using
 * the Content-Type charset, while getImage passes the raw bytes. On any IOException the failure is
 * only logged and no message is sent, so the handler hears nothing.
 */
package com.soldalix.netspeedmanager.utils.wechat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.soldalix.netspeedmanager.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微信REST接口请求: 在子线程GET, 结果以Message(what)交给handler
 */
public class NetworkUtil {

    // 返回内容在 getData().getString("result")
    public static void sendWxAPI(Handler handler, String url, int what) {
        new Thread(() -> {
            try {
                HttpURLConnection conn = open(url);
                String charset = charset(conn.getContentType());
                Bundle data = new Bundle();
                // An unsupported charset name makes this constructor throw
                // UnsupportedEncodingException, which is an IOException and is caught below.
                data.putString("result", new String(read(conn), charset));
                send(handler, what, data);
            } catch (IOException e) {
                LogUtil.e("sendWxAPI() " + url, e);
            }
        }).start();
    }

    // 图片数据在 getData().getByteArray("imgdata")
    public static void getImage(Handler handler, String url, int what) {
        new Thread(() -> {
            try {
                Bundle data = new Bundle();
                data.putByteArray("imgdata", read(open(url)));
                send(handler, what, data);
            } catch (IOException e) {
                LogUtil.e("getImage() " + url, e);
            }
        }).start();
    }

    private static void send(Handler handler, int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.setData(data);
        handler.sendMessage(msg);
    }

    // 微信返回不带charset时按HTTP默认的ISO-8859-1解码, 中文昵称由WxLoginActivity.getEncoding()还原
    private static String charset(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String p = param.trim();
                // Parameters are split on ";" and matched case-insensitively, so
                // "application/json; Charset=\"UTF-8\"" yields UTF-8.
                if (p.toLowerCase().startsWith("charset=")) {
                    return p.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        return "ISO-8859-1";
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten-second limits apply to both connecting and each read.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        return conn;
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the stream in 4096-byte chunks until it ends; the connection is closed in
            // finally whether or not reading succeeds.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
