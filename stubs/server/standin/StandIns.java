package standin;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * Stand-in, not a real server: the servers this app and its SDK talk to can't be had here, so this
 * machine plays them. One local HTTPS tunnelling proxy (it answers CONNECT, then speaks TLS with a
 * certificate the build made for the named hosts) and one plain HTTP proxy listen on the ports the
 * JVM's https/http.proxyPort settings name; each request goes to the stand-in registered for its
 * Host. The project's code keeps its own host names and learns nothing of this.
 */
public final class StandIns {

    /** One stand-in server: answers a request for its host; path holds the query too. */
    public interface Host {
        MockResponse serve(String path, RecordedRequest request) throws Exception;
    }

    private static final Map<String, Host> HOSTS = new ConcurrentHashMap<>();
    private static MockWebServer https;
    private static MockWebServer http;

    private StandIns() {}

    public static void register(String hostName, Host host) {
        HOSTS.put(hostName, host);
    }

    /** The fields of a form-urlencoded request body. */
    public static Map<String, String> form(RecordedRequest request) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Lowercase hex MD5 of the UTF-8 bytes, as the signatures the stand-ins check use. */
    public static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Starts both proxies once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (https != null) return;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("forge.server.keystore"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // Inside Robolectric, Conscrypt is the provider the server side must use (see SunJsseWarmUp).
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);

        https = new MockWebServer();
        https.useHttps(ctx.getSocketFactory(), true);
        https.setDispatcher(new Router(true));
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("https.proxyPort"));

        http = new MockWebServer();
        http.setDispatcher(new Router(false));
        http.start(InetAddress.getByName("127.0.0.1"), Integer.getInteger("http.proxyPort"));
    }

    private static final class Router extends Dispatcher {
        private final boolean tunnel;

        Router(boolean tunnel) {
            this.tunnel = tunnel;
        }

        @Override
        public MockResponse peek() {
            return tunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
                    : super.peek();
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                // Every CONNECT gets a 200 here whatever host it names, and TLS then ends on this
                // machine. A real tunnelling proxy would instead open a connection to that host
                // and relay the bytes.
                return new MockResponse().clearHeaders();
            }
            String path = request.getPath();
            // a plain proxied request names the whole URL: "GET http://host/path HTTP/1.1"
            String target = request.getRequestLine().split(" ")[1];
            if (target.startsWith("http")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                path = slash < 0 ? "/" : target.substring(slash);
            }
            String hostName = request.getHeader("Host");
            if (hostName != null && hostName.contains(":")) hostName = hostName.substring(0, hostName.indexOf(':'));
            Host host = hostName == null ? null : HOSTS.get(hostName);
            if (host == null) return new MockResponse().setResponseCode(404);
            try {
                return host.serve(path, request);
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }
}
