/*
 * Turns JSON text from the speed-test service into beans. It parses wrapped server-list responses
 * into ApiResponse with code and msg, bare server-list arrays, and certification responses.
 * toJsonString goes the other way by joining each bean's toString. Both server-list parsers read
 * the same 19 keys in the same constructor order, so a change to the bean's fields must be made in
 * both. A missing key or an unconvertible value throws JSONException to the caller, except a
 * missing inner data array in parseServerResponse.
 */
package cn.obvetro.speedtest.stsdk.parser;

import android.text.TextUtils;

import cn.obvetro.speedtest.stsdk.bean.ApiResponse;
import cn.obvetro.speedtest.stsdk.bean.CertificationBean;
import cn.obvetro.speedtest.stsdk.bean.ServerListsBean;
import cn.obvetro.speedtest.stsdk.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser
 */
public class JsonParser {

    /**
     * Expects an object shaped {"code":int,"msg":string,"data":{"data":[...]}}. A null or empty
     * response returns null instead of throwing.
     */
    public static ApiResponse<List<ServerListsBean>> parseServerResponse(String response) throws JSONException {

        if (TextUtils.isEmpty(response)) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(response);

        ApiResponse<List<ServerListsBean>> apiResponse = new ApiResponse<>();
        apiResponse.setCode(jsonObject.getInt("code"));
        apiResponse.setMsg(jsonObject.getString("msg"));

        List<ServerListsBean> serverListsBeanList = new ArrayList<>();
        // The outer data object is required and throws if absent; only the inner array is allowed
        // to be missing.
        JSONObject dataObj = jsonObject.getJSONObject("data");
        JSONArray dataArray = null;
        // A missing or non-array inner data prints a stack trace and leaves dataArray null. The
        // response then keeps code and msg but has null data.
        try {
            dataArray = dataObj.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (dataArray == null) {
            apiResponse.setData(null);
        } else {
            // An empty array gives an empty list, not null. One bad entry throws and discards the
            // whole result.
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject tmpObject = dataArray.getJSONObject(i);
                // Arguments follow the ServerListsBean constructor order. distance is the only
                // field read as an int.
                ServerListsBean tmpBean = new ServerListsBean(
                        tmpObject.getString("id"),
                        tmpObject.getString("active"),
                        tmpObject.getString("https"),
                        tmpObject.getString("preferred"),
                        tmpObject.getString("host"),
                        tmpObject.getString("country_code"),
                        tmpObject.getString("city"),
                        tmpObject.getString("ver"),
                        tmpObject.getString("operator"),
                        tmpObject.getString("lon"),
                        tmpObject.getString("lat"),
                        tmpObject.getString("times"),
                        tmpObject.getString("high_speed"),
                        tmpObject.getString("sponsor"),
                        tmpObject.getString("sponsor_url"),
                        tmpObject.getInt("distance"),
                        tmpObject.getString("pingUrl"),
                        tmpObject.getString("downloadUrl"),
                        tmpObject.getString("uploadUrl")
                );
                serverListsBeanList.add(tmpBean);
            }
            apiResponse.setData(serverListsBeanList);
        }


        return apiResponse;
    }

    /**
     * list must not be null, because the loop uses it before the isEmpty check. The result is
     * valid JSON only if each bean's toString produces JSON.
     */
    public static String toJsonString(List<ServerListsBean> list) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (ServerListsBean tmp : list) {
            buffer.append(tmp.toString()).append(",");
        }
        if (!CollectionUtils.isEmpty(list)) {
            // Drops the trailing comma. For example, beans printing a and b give "[a,b," and then
            // "[a,b]". An empty list skips this and yields "[]".
            buffer.deleteCharAt(buffer.length() - 1);
        }
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * 解析服务器数据
     */
    public static List<ServerListsBean> parseServerList(String serverListResponse) throws JSONException {
        List<ServerListsBean> list = new ArrayList<>();
        JSONArray array = new JSONArray(serverListResponse);
        for (int i = 0; i < array.length(); i++) {
            JSONObject tmpObject = array.getJSONObject(i);
            ServerListsBean tmpBean = new ServerListsBean(
                    tmpObject.getString("id"),
                    tmpObject.getString("active"),
                    tmpObject.getString("https"),
                    tmpObject.getString("preferred"),
                    tmpObject.getString("host"),
                    tmpObject.getString("country_code"),
                    tmpObject.getString("city"),
                    tmpObject.getString("ver"),
                    tmpObject.getString("operator"),
                    tmpObject.getString("lon"),
                    tmpObject.getString("lat"),
                    tmpObject.getString("times"),
                    tmpObject.getString("high_speed"),
                    tmpObject.getString("sponsor"),
                    tmpObject.getString("sponsor_url"),
                    tmpObject.getInt("distance"),
                    tmpObject.getString("pingUrl"),
                    tmpObject.getString("downloadUrl"),
                    tmpObject.getString("uploadUrl")
            );
            list.add(tmpBean);
        }
        return list;
    }

    /**
     * 解析获取认证数据
     */
    public static ApiResponse<CertificationBean> parseCertification(String response) throws JSONException {
        ApiResponse<CertificationBean> apiResponse = new ApiResponse<>();
        JSONObject jsonObject = new JSONObject(response);
        apiResponse.setCode(jsonObject.getInt("code"));
        apiResponse.setMsg(jsonObject.getString("msg"));


        JSONObject dataObj = jsonObject.getJSONObject("data");
        CertificationBean bean = new CertificationBean();
        bean.setAppId(dataObj.getString("app_id"));
        bean.setAppType(dataObj.getString("app_type"));
        bean.setCreatedAt(dataObj.getString("created_at"));
        bean.setId(dataObj.getInt("id"));
        bean.setKey(dataObj.getString("key"));
        bean.setStatus(dataObj.getString("status"));
        bean.setUpdatedAt(dataObj.getString("updated_at"));
        bean.setCreatedAt(dataObj.getString("created_at"));
        apiResponse.setData(bean);
        return apiResponse;
    }
}
