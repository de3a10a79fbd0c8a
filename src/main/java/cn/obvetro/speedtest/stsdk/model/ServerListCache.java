/*
 * Keeps the last fetched server list in the preference store as JSON, together with the time it
 * was saved. getCachedServers hands the list back only while that save is less than three minutes
 * old.
 */
package cn.obvetro.speedtest.stsdk.model;

import android.content.Context;

import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.parser.JsonParser;
import cn.obvetro.speedtest.stsdk.util.PreferenceStore;

import java.util.List;

import org.json.JSONException;

public class ServerListCache {
    /**
     * 3 * 60 * 1000 = 180,000 ms.
     */
    public static final long CACHE_VALID_MS = 3* 60 *1000;
    public static final String SERVER_LIST_KEY = "SP_SERVER_LIST";
    public static final String CACHE_TIME_KEY = "SP_CACHE_TIME";

    public List<ServerListsBean> getCachedServers(Context context) {
        // Math.abs makes a clock that moved backwards count as age. For example, saved at
        // 1,000,000 and read at 900,000 gives 100,000 ms, which is still fresh.
        long elapsedMs = Math.abs(System.currentTimeMillis() - PreferenceStore.getInstance(context).getLong(CACHE_TIME_KEY));
        if(elapsedMs >= CACHE_VALID_MS) return null;

        try {
            return JsonParser.parseServerList(PreferenceStore.getInstance(context).getString(SERVER_LIST_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveServers(Context context, List<ServerListsBean> servers) {
        // The list is written before its timestamp, so the time always marks the latest write.
        PreferenceStore.getInstance(context).putString(SERVER_LIST_KEY, JsonParser.toJsonString(servers));
        PreferenceStore.getInstance(context).putLong(CACHE_TIME_KEY, System.currentTimeMillis());
    }
}
