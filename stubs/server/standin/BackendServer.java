/*
 * Users, tokens, records and feedback live in private static maps that are read and written only
 * under the class lock, so tests can seed or inspect them through login, addRecord, records and
 * feedback while serve answers the app. serve drops the query string and answers /app/version and
 * /login without a token. For any other path it maps the Authorization header to an openid through
 * tokens and answers 401 when there is none. Login, /user/edit, /feedback and both record calls
 * also need a signature header equal to md5 of their named fields plus timestamp, else 400.
 * Replies keep HTTP status 200 and put the result code, message and optional data in a JSON body.
 * A /record/delete with id 0 removes all of the user's records.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.Gson;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's backend (api.sample-host.example), not the real one: answers every
 * RetrofitService call and the update check from memory (users by openid, tokens, speed records,
 * feedback), checking each call's Authorization token and signature header.
 */
public final class BackendServer {

    public static final String HOST = "api.sample-host.example";
    public static final String QINIU_ACCESS_KEY = "standin-ak", QINIU_BUCKET = "netspeed-avatar";
    private static final byte[] QINIU_SECRET = "standin-qiniu-secret".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new Gson();

    /** A speed record, written as RecordListBean.ListBean reads it. */
    public static final class Record {
        public int id;
        public String name, download, upload, delayed, created_at;
    }

    /** Update check: version offered (null = none), its text, address, force flag (1 = must). */
    public static String offeredVersion, versionDesc, downloadUrl;
    public static int mustUpdate;
    /** Cookie header of the last call (login sets a session cookie). */
    public static String lastCookie;

    private static final Map<String, Map<String, String>> users = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<Record>> records = new HashMap<>();
    private static final Map<String, List<String>> feedback = new HashMap<>();
    private static int nextId;

    static { reset(); }

    private BackendServer() {}

    public static void install() {
        StandIns.register(HOST, BackendServer::serve);
    }

    /** Forgets users, tokens, records, feedback; settings back to the standin.* system properties. */
    public static synchronized void reset() {
        users.clear(); tokens.clear(); records.clear(); feedback.clear();
        nextId = 1;
        lastCookie = null;
        offeredVersion = System.getProperty("standin.offeredVersion");
        versionDesc = System.getProperty("standin.versionDesc", "修复已知问题");
        downloadUrl = System.getProperty("standin.downloadUrl", "http://cdn.example/netspeedmanager.apk");
        mustUpdate = Integer.getInteger("standin.mustUpdate", 0);
    }

    /** Logs in as the login call does (a known openid keeps its name/avatar); returns a new token. */
    public static synchronized String login(String openid, String nickname, String avatar) {
        if (!users.containsKey(openid)) {
            Map<String, String> u = new LinkedHashMap<>();
            u.put("openid", openid); u.put("nickname", nickname); u.put("avatar", avatar);
            users.put(openid, u);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openid);
        return token;
    }

    /** The user's openid, nickname and avatar, or null. */
    public static synchronized Map<String, String> user(String openid) {
        return users.containsKey(openid) ? new LinkedHashMap<>(users.get(openid)) : null;
    }

    public static synchronized boolean isTokenValid(String token) { return tokens.containsKey(token); }

    /** Adds a record as record/create does. */
    public static synchronized void addRecord(String openid, String name, String download, String upload, String delayed) {
        Record r = new Record();
        r.id = nextId++; r.name = name; r.download = download; r.upload = upload; r.delayed = delayed;
        r.created_at = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
        records.computeIfAbsent(openid, k -> new ArrayList<>()).add(0, r);
    }

    /** The user's records, newest first. */
    public static synchronized List<Record> records(String openid) {
        return new ArrayList<>(records.getOrDefault(openid, List.of()));
    }

    public static synchronized List<String> feedback(String openid) {
        return new ArrayList<>(feedback.getOrDefault(openid, List.of()));
    }

    private static synchronized MockResponse serve(String path, RecordedRequest request) throws Exception {
        lastCookie = request.getHeader("Cookie");
        Map<String, String> f = StandIns.form(request);
        String p = path.replaceFirst("\\?.*", "");
        if (p.equals("/app/version")) {
            return reply(2000, "ok", offeredVersion == null ? null : Map.of("versionName", offeredVersion,
                    "versionDesc", versionDesc, "downloadUrl", downloadUrl, "mustUpdate", mustUpdate));
        }
        if (p.equals("/login")) {
            if (!signed(request, f, "openid", "avatar", "nickname")) return reply(400, "签名错误", null);
            String token = login(g(f, "openid"), g(f, "nickname"), g(f, "avatar"));
            return reply(200, "ok", Map.of("token", token, "user_info", users.get(g(f, "openid"))))
                    .addHeader("Set-Cookie", "sid=" + token + "; Path=/");
        }
        String token = request.getHeader("Authorization");
        String openid = token == null ? null : tokens.get(token);
        if (openid == null) return reply(401, "登录已失效，请重新登录", null);
        switch (p) {
            case "/logout":
                tokens.remove(token);
                return reply(200, "ok", null);
            case "/my":
                Map<String, String> info = new LinkedHashMap<>(users.get(openid));
                info.remove("openid");
                return reply(200, "ok", Map.of("userInfo", info));
            case "/record/list":
                return reply(200, "ok", Map.of("list", records(openid)));
            case "/qiniu/token":
                return reply(200, "ok", uploadToken());
            case "/user/edit":
                if (!signed(request, f, "key", "value")) return reply(400, "签名错误", null);
                if (!g(f, "key").matches("nickname|avatar")) return reply(400, "参数错误", null);
                users.get(openid).put(g(f, "key"), g(f, "value"));
                return reply(200, "ok", null);
            case "/feedback":
                if (!signed(request, f, "content")) return reply(400, "签名错误", null);
                feedback.computeIfAbsent(openid, k -> new ArrayList<>()).add(g(f, "content"));
                return reply(200, "ok", null);
            case "/record/create":
                if (!signed(request, f, "name", "download", "upload", "delayed")) return reply(400, "签名错误", null);
                addRecord(openid, g(f, "name"), g(f, "download"), g(f, "upload"), g(f, "delayed"));
                return reply(200, "ok", null);
            case "/record/delete":
                if (!signed(request, f, "id")) return reply(400, "签名错误", null);
                int id = Integer.parseInt(g(f, "id"));
                records.getOrDefault(openid, new ArrayList<>()).removeIf(r -> id == 0 || r.id == id);
                return reply(200, "ok", null);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static String g(Map<String, String> f, String name) { return f.getOrDefault(name, ""); }

    /** The signature header is md5 of the named fields in order, then timestamp. */
    private static boolean signed(RecordedRequest request, Map<String, String> f, String... names) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(g(f, n));
        return StandIns.md5(sb + g(f, "timestamp")).equals(request.getHeader("signature"));
    }

    private static MockResponse reply(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>(Map.of("code", code, "msg", msg));
        if (data != null) body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json;charset=utf-8").setBody(GSON.toJson(body));
    }

    /** Qiniu's upload token: accessKey:urlsafe-b64(HMAC-SHA1(encodedPolicy)):encodedPolicy. */
    private static String uploadToken() throws Exception {
        String policy = "{\"scope\":\"" + QINIU_BUCKET + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
        String encoded = Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        return QINIU_ACCESS_KEY + ":" + hmac(encoded) + ":" + encoded;
    }

    private static String hmac(String encodedPolicy) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(QINIU_SECRET, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
    }

    /** True for an upload token this stand-in issued: its HMAC over the policy checks out. */
    public static boolean isValidUploadToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        try {
            return parts.length == 3 && parts[0].equals(QINIU_ACCESS_KEY) && parts[1].equals(hmac(parts[2]));
        } catch (Exception e) {
            return false;
        }
    }
}
