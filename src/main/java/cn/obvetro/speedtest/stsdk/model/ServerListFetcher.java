/*
 * Supplies the server list. It returns the cached copy from ServerListCache when that copy is
 * fresh and non-empty. Otherwise it sends a signed HTTP GET and, on a successful non-empty reply,
 * stores the result back in the cache. A null result means no usable list, either from the cache
 * or from the network.
 */
package cn.obvetro.speedtest.stsdk.model;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.bean.ApiResponse;
import cn.obvetro.speedtest.stsdk.bean.NameValue;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.http.DefaultHttpRequester;
import cn.obvetro.speedtest.stsdk.http.HttpRequester;
import cn.obvetro.speedtest.stsdk.http.header.HeaderBuilder;
import cn.obvetro.speedtest.stsdk.parser.JsonParser;
import cn.obvetro.speedtest.stsdk.sign.SignUtils;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ServerListFetcher {
    private HttpRequester httpRequester = new DefaultHttpRequester();
    private ServerListCache serverCache = new ServerListCache();
    private Context context;

    public ServerListFetcher(Context context) {
        this.context = context;
    }

    private String fetchServerListJson() {
        List<NameValue> params = new ArrayList<NameValue>();
        try {
            //type
            params.add(new NameValue("type", "single"));
            //brower
            params.add(new NameValue("brower", "0"));
            //timestamp
            String timestamp = String.valueOf(System.currentTimeMillis()/1000);
            params.add(new NameValue("timestamp", timestamp));
            //sign
            String sign = SignUtils.sign("single", "0", timestamp);
            params.add(new NameValue("sign", sign));

            HeaderBuilder headerBuilder = new HeaderBuilder().withDefaults();
            return httpRequester.get("https://nodes.sdk.example/sdk", headerBuilder.build(), params, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<ServerListsBean> getServerList(){
        List<ServerListsBean> serverList = serverCache.getCachedServers(context);
        // An empty cached list counts as a miss, the same as an expired one.
        if(!CollectionUtils.isEmpty(serverList)) return serverList;

        String json = fetchServerListJson();
        List<ServerListsBean> fetchedList = null;
        try {
            ApiResponse<List<ServerListsBean>> serverResponse = JsonParser.parseServerResponse(json);
            // An unparseable or absent reply returns null without touching the cache.
            if(serverResponse == null) return null;

            // A non-zero code leaves fetchedList null, so null is returned and nothing is cached.
            if(serverResponse.getCode() == 0) {
                fetchedList = serverResponse.getData();
            }

            // Only a non-empty list is saved, so an empty reply is not cached and the next call
            // fetches again.
            if(!CollectionUtils.isEmpty(fetchedList)) serverCache.saveServers(context, fetchedList);
        } catch (JSONException e) {
            // A JSON error is printed and falls through to return whatever fetchedList held, which
            // is null if parsing failed.
            e.printStackTrace();
        }
        return fetchedList;
    }
}
