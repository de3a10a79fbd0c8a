package standin;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for Qiniu's upload service (zone query at uc.qbox.me, form upload at upload.qiniup.com /
 * up.qiniup.com) and for the CDN host cdn.example, not the real ones: a form upload whose token the
 * backend stand-in issued is kept in memory under its key (the given one, else its hash, as Qiniu
 * does) and the CDN serves it back over plain http.
 */
public final class QiniuServer {

    public static final String CDN_HOST = "cdn.example";
    /** Set to refuse the next form upload (answered 403, as Qiniu answers a forbidden upload). */
    public static volatile boolean refuseNextUpload;

    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private QiniuServer() {}

    public static void install() {
        StandIns.register("uc.qbox.me", QiniuServer::zone);
        StandIns.register("upload.qiniup.com", QiniuServer::upload);
        StandIns.register("up.qiniup.com", QiniuServer::upload);
        StandIns.register(CDN_HOST, QiniuServer::cdn);
    }

    /** Keys of the stored files. */
    public static Set<String> keys() {
        return new TreeSet<>(files.keySet());
    }

    /** The bytes stored under key, or null. */
    public static byte[] file(String key) {
        return files.get(key);
    }

    /** GET /v2/query?ak=&bucket=: the upload hosts of the bucket's zone. */
    private static MockResponse zone(String path, RecordedRequest request) {
        if (!path.startsWith("/v2/query?") || !path.contains("ak=" + BackendServer.QINIU_ACCESS_KEY)
                || !path.contains("bucket=" + BackendServer.QINIU_BUCKET)) {
            return json(612, Map.of("error", "no such entry"));
        }
        Map<String, Object> up = new HashMap<>();
        up.put("acc", Map.of("main", new String[]{"upload.qiniup.com"}));
        up.put("src", Map.of("main", new String[]{"up.qiniup.com"}));
        up.put("old_acc", Map.of("main", new String[]{"upload.qiniup.com"}));
        up.put("old_src", Map.of("main", new String[]{"up.qiniup.com"}));
        return json(200, Map.of("ttl", 86400, "up", up));
    }

    /** POST / multipart form: token, key (optional), file. Answers {"hash","key"}. */
    private static MockResponse upload(String path, RecordedRequest request) throws Exception {
        if (!"POST".equals(request.getMethod()) || !path.equals("/")) return json(404, Map.of("error", "not found"));
        Map<String, byte[]> form = form(request);
        byte[] token = form.get("token");
        if (token == null || !BackendServer.isValidUploadToken(new String(token, StandardCharsets.UTF_8))) {
            return json(401, Map.of("error", "bad token"));
        }
        if (refuseNextUpload) {
            refuseNextUpload = false;
            return json(403, Map.of("error", "forbidden"));
        }
        byte[] data = form.get("file");
        String hash = etag(data);
        String key = form.containsKey("key") ? new String(form.get("key"), StandardCharsets.UTF_8) : hash;
        files.put(key, data);
        return json(200, Map.of("hash", hash, "key", key));
    }

    /** GET /<key>: the stored bytes. */
    private static MockResponse cdn(String path, RecordedRequest request) throws Exception {
        // Any query, such as a Qiniu image-processing one, is ignored; the stored bytes come back
        // unchanged.
        byte[] data = files.get(path.substring(1).replaceFirst("\\?.*", ""));
        if (data == null) return new MockResponse().setResponseCode(404);
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
        return new MockResponse().setHeader("Content-Type", type == null ? "application/octet-stream" : type)
                .setBody(new Buffer().write(data));
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> form(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged
        String body = request.getBody().readString(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> form = new HashMap<>();
        for (String part : body.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher name = NAME.matcher(part.substring(0, headEnd));
            if (!name.find()) continue;
            form.put(name.group(1), part.substring(headEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return form;
    }

    /** Qiniu's etag of a file up to 4 MB: url-safe base64 of 0x16 followed by its SHA-1. */
    private static String etag(byte[] data) throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] tagged = new byte[sha1.length + 1];
        tagged[0] = 0x16;
        System.arraycopy(sha1, 0, tagged, 1, sha1.length);
        return Base64.getUrlEncoder().encodeToString(tagged);
    }

    private static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                .setHeader("X-Reqid", UUID.randomUUID().toString().replace("-", "")).setBody(GSON.toJson(body));
    }
}
