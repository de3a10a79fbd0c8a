/*
 * Posts one finished test result to the report endpoint as a signed form. The form holds the app
 * id, the test type, the server name, the rate and a timestamp in seconds, plus an md5 sign over
 * those same values. The two public methods only fix the type string. Every exception is logged
 * and swallowed.
 */
package cn.obvetro.speedtest.stsdk.model;

import cn.obvetro.speedtest.stsdk.bean.NameValue;
import cn.obvetro.speedtest.stsdk.http.DefaultHttpRequester;
import cn.obvetro.speedtest.stsdk.http.HttpRequester;
import cn.obvetro.speedtest.stsdk.http.header.HeaderBuilder;
import cn.obvetro.speedtest.stsdk.sign.SignUtils;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 测速结果上报
 */
public class StatsReporter {
    private HttpRequester httpRequester = new DefaultHttpRequester();

    public void reportDownload(String name, double rate, String appId) {
        report("download", name, rate, appId);
    }

    public void reportUpload(String name, double rate, String appId) {
        report("upload", name, rate, appId);
    }

    /**
     * 不抛异常: 在 ProgressTask 里抛出会让测速以 onError 结束
     */
    private void report(String type, String name, double rate, String appId) {
        try {
            // The same string goes into both the rate param and the sign, so the two match
            // exactly.
            String rateValue = String.valueOf(rate);
            // Whole seconds: 12,345 ms becomes 12.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            List<NameValue> params = new ArrayList<NameValue>();
            params.add(new NameValue("app_id", appId));
            params.add(new NameValue("type", type));
            params.add(new NameValue("name", name));
            params.add(new NameValue("rate", rateValue));
            params.add(new NameValue("timestamp", timestamp));
            // The sign covers the values in the order app_id, type, name, rate, timestamp;
            // changing one list without the other changes the sign.
            params.add(new NameValue("sign", SignUtils.sign(appId, type, name, rateValue, timestamp)));
            String resp = httpRequester.post("https://forge.sdk.example/api/v2/sdk/report", new HeaderBuilder().withDefaults().build(), params, null);
            Logger.debug("report " + type + " --> " + resp);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }
}
