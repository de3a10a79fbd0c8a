/*
 * Value object for one test server, built through a 19-argument constructor and read back through
 * getters for its name and its three endpoint URLs. toString writes every field into a JSON
 * object, so the string form can be stored and parsed again. Several keys there are snake_case
 * while the URL keys are camelCase, and a reader must use the same spellings. Every field except
 * distance is a String, including active, https, lat and lon.
 */
package cn.obvetro.speedtest.stsdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速服务器; toString() 是 JsonParser.parseServerList 读回的 JSON
 */
public class ServerListsBean {
    private String id;
    private String active;
    private String https;
    private String preferred;
    private String host;
    private String countryCode;
    private String city;
    private String ver;
    private String operator;
    private String lon;
    private String lat;
    private String times;
    private String highSpeed;
    private String sponsor;
    private String sponsorUrl;
    /**
     * distance is the only numeric field, so toString writes it as a JSON number and not as a
     * string.
     */
    private int distance;
    private String pingUrl;
    private String downloadUrl;
    private String uploadUrl;

    /**
     * Arguments are stored as given, without checks. Order matters: most are String, so a swapped
     * pair still compiles.
     */
    public ServerListsBean(String id, String active, String https, String preferred, String host,
                           String countryCode, String city, String ver, String operator, String lon,
                           String lat, String times, String highSpeed, String sponsor, String sponsorUrl,
                           int distance, String pingUrl, String downloadUrl, String uploadUrl) {
        this.id = id;
        this.active = active;
        this.https = https;
        this.preferred = preferred;
        this.host = host;
        this.countryCode = countryCode;
        this.city = city;
        this.ver = ver;
        this.operator = operator;
        this.lon = lon;
        this.lat = lat;
        this.times = times;
        this.highSpeed = highSpeed;
        this.sponsor = sponsor;
        this.sponsorUrl = sponsorUrl;
        this.distance = distance;
        this.pingUrl = pingUrl;
        this.downloadUrl = downloadUrl;
        this.uploadUrl = uploadUrl;
    }

    /**
     * 服务器名称: 提供方(sponsor)
     */
    public String getName() {
        return sponsor;
    }

    /**
     * SpeedtestInterface.getPing sends each timed GET to this URL.
     */
    public String getPingUrl() {
        return pingUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    @Override
    public String toString() {
        try {
            // JSONObject.put with a null value removes the key, so null fields are left out of the
            // output and do not appear as null.
            return new JSONObject()
                    .put("id", id)
                    .put("active", active)
                    .put("https", https)
                    .put("preferred", preferred)
                    .put("host", host)
                    .put("country_code", countryCode)
                    .put("city", city)
                    .put("ver", ver)
                    .put("operator", operator)
                    .put("lon", lon)
                    .put("lat", lat)
                    .put("times", times)
                    .put("high_speed", highSpeed)
                    .put("sponsor", sponsor)
                    .put("sponsor_url", sponsorUrl)
                    .put("distance", distance)
                    .put("pingUrl", pingUrl)
                    .put("downloadUrl", downloadUrl)
                    .put("uploadUrl", uploadUrl)
                    .toString();
        } catch (JSONException e) {
            // toString cannot declare a checked exception, so JSONException is rethrown unchecked;
            // with literal keys and String or int values this is not expected to fire.
            throw new RuntimeException(e);
        }
    }
}
