/*
 * Obtains a certification token for the SDK. requestCertificationJson posts the configured app id
 * and key, a timestamp and a signature over those three values, and returns the raw reply text.
 * certify parses that reply and, when the code is 0, stores the token in the static
 * SdkConfig.certToken. Failures at any stage come back as a false result rather than as an
 * exception, so callers only check the boolean.
 */
package cn.obvetro.speedtest.stsdk.model;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.SdkConfig;
import cn.obvetro.speedtest.stsdk.bean.ApiResponse;
import cn.obvetro.speedtest.stsdk.bean.CertificationBean;
import cn.obvetro.speedtest.stsdk.bean.NameValue;
import cn.obvetro.speedtest.stsdk.http.DefaultHttpRequester;
import cn.obvetro.speedtest.stsdk.http.HttpRequester;
import cn.obvetro.speedtest.stsdk.http.header.HeaderBuilder;
import cn.obvetro.speedtest.stsdk.parser.JsonParser;
import cn.obvetro.speedtest.stsdk.sign.SignUtils;
import cn.obvetro.speedtest.stsdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class Certifier {
    private Context context;
    private HttpRequester httpRequester = new DefaultHttpRequester();
    private ServerListCache serverCache = new ServerListCache();

    private String requestCertificationJson() {
        List<NameValue> params = new ArrayList<NameValue>();
        try {
            //app_id
            params.add(new NameValue("app_id", SdkConfig.APP_ID));
            //key
            params.add(new NameValue("key", SdkConfig.APP_KEY));
            //timestamp
            String timestamp = String.valueOf(System.currentTimeMillis()/1000);
            params.add(new NameValue("timestamp", timestamp));
            //sign
            String sign = SignUtils.sign(SdkConfig.APP_ID, SdkConfig.APP_KEY, timestamp);
            params.add(new NameValue("sign", sign));

            HeaderBuilder headerBuilder = new HeaderBuilder().withDefaults();
            return httpRequester.post("https://forge.sdk.example/api/v2/sdk/app/check", headerBuilder.build(), params, null);
        } catch (Exception e) {
            // A failure while signing or sending is printed and becomes a null reply, which
            // certify then handles through its own null and exception checks.
            e.printStackTrace();
            return null;
        }
    }

    public boolean certify(){
        try{
            String resp = requestCertificationJson();
            ApiResponse<CertificationBean> certification = JsonParser.parseCertification(resp);

            if(certification == null){
                Logger.debug("certification resq error 1");
                return false;
            }

            // Only code 0 counts as success. The token goes into static SdkConfig state, so each
            // successful call replaces it for every later reader of certToken.
            if(certification.getCode() == 0){
                SdkConfig.certToken = certification.getData().getToken();
                return true;
            }else{
                Logger.debug("certification fail with "+certification.getCode()+"-"+certification.getMessage());
                return false;
            }
        }catch (Exception e){
            Logger.debug("certification resq error 2 "+e.getMessage());
            e.printStackTrace();
            Logger.logError(e);
            return false;
        }
    }
}
