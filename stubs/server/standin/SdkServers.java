package standin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the speed-test SDK's servers, not the real SDK servers. nodes.sdk.example gives the
 * signed server list (whose ping, download and upload addresses are this stand-in's own), the ping
 * answer, download bytes and an upload sink; forge.sdk.example takes the stats reports and answers the
 * certification, which is the SDK's licence check: here it always refuses.
 */
public final class SdkServers {
    public static final int DOWNLOAD_SIZE = 300 * 1024;
    /** GET /sdk requests seen */
    public static final AtomicInteger serverListFetches = new AtomicInteger();
    /** certification requests seen (each refused) */
    public static final AtomicInteger certifications = new AtomicInteger();
    /** body bytes received by /speed/upload */
    public static final AtomicLong uploadedBytes = new AtomicLong();
    /** form fields of each accepted stats report */
    public static final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private SdkServers() {}

    public static void install() {
        StandIns.register("nodes.sdk.example", SdkServers::nodes);
        StandIns.register("forge.sdk.example", SdkServers::forge);
    }

    private static MockResponse nodes(String path, RecordedRequest request) throws Exception {
        HttpUrl url = HttpUrl.get("https://nodes.sdk.example" + path);
        switch (url.encodedPath()) {
            case "/sdk":
                serverListFetches.incrementAndGet();
                String sign = StandIns.md5(url.queryParameter("type") + url.queryParameter("brower") + url.queryParameter("timestamp"));
                if (!sign.equals(url.queryParameter("sign"))) return json("{\"code\":1001,\"msg\":\"bad sign\"}");
                return json("{\"code\":0,\"msg\":\"ok\",\"data\":{\"data\":[" + server(1, "Stand-in Node A") + ","
                        + server(2, "Stand-in Node B") + "]}}");
            case "/speed/ping":
                return new MockResponse().setBody("pong");
            case "/speed/download":
                byte[] bytes = new byte[DOWNLOAD_SIZE];
                for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
                return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                        .setBody(new Buffer().write(bytes));
            case "/speed/upload":
                long received = request.getBodySize();
                uploadedBytes.addAndGet(received);
                return json("{\"received\":" + received + "}");
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse forge(String path, RecordedRequest request) throws Exception {
        if (path.startsWith("/api/v2/sdk/app/check")) {
            certifications.incrementAndGet();
            return json("{\"code\":403,\"msg\":\"app not authorised\"}");
        }
        if (path.startsWith("/api/v2/sdk/report")) {
            Map<String, String> form = StandIns.form(request);
            String sign = StandIns.md5(form.get("app_id") + form.get("type") + form.get("name") + form.get("rate") + form.get("timestamp"));
            if (!sign.equals(form.get("sign"))) return json("{\"code\":1001,\"msg\":\"bad sign\"}");
            reports.add(form);
            return json("{\"code\":0,\"msg\":\"ok\"}");
        }
        return new MockResponse().setResponseCode(404);
    }

    private static String server(int id, String sponsor) {
        String base = "https://nodes.sdk.example/speed/";
        return "{\"id\":\"" + id + "\",\"active\":\"1\",\"https\":\"1\",\"preferred\":\"" + (id == 1 ? 1 : 0)
                + "\",\"host\":\"nodes.sdk.example\",\"country_code\":\"CN\",\"city\":\"Local\",\"ver\":\"1\","
                + "\"operator\":\"stand-in\",\"lon\":\"0\",\"lat\":\"0\",\"times\":\"0\",\"high_speed\":\"0\","
                + "\"sponsor\":\"" + sponsor + "\",\"sponsor_url\":\"https://nodes.sdk.example/\",\"distance\":" + id
                + ",\"pingUrl\":\"" + base + "ping\",\"downloadUrl\":\"" + base + "download\",\"uploadUrl\":\"" + base + "upload\"}";
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }
}
