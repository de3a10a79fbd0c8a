package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONObject;

/**
 * Stand-in for WeChat's sign-in API (api.weixin.qq.com), not the real one: a plain stand-in, not a rebuilt
 * sign-in service. The WeChat app (the host's part) gets a one-time code for a WeChat user with
 * {@link #code(String)}; {@code sns/oauth2/access_token} trades it for an access token, a refresh token and
 * the user's openid (one openid per app and user); {@code sns/auth} checks an access token,
 * {@code sns/oauth2/refresh_token} issues a new one, {@code sns/userinfo} gives the nickname and a
 * {@code headimgurl} served here ({@code /headimg/<openid>}, a PNG).
 */
public final class WeChatServer {

    /** The next issued access token is already expired (sns/auth refuses it until refreshed). */
    public static volatile boolean expireNextToken;

    private static final long TOKEN_LIFE_MS = 7200_000L;
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Grant> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, Grant> REFRESH = new ConcurrentHashMap<>();
    private static final Map<String, String> NICKNAMES = new ConcurrentHashMap<>();

    private WeChatServer() {}

    private static final class Grant {
        final String openid;
        final String scope;
        final long expiresAt;

        Grant(String openid, String scope, long expiresAt) {
            this.openid = openid;
            this.scope = scope;
            this.expiresAt = expiresAt;
        }
    }

    public static void install() {
        StandIns.register("api.weixin.qq.com", (path, request) -> {
            HttpUrl url = HttpUrl.get("https://api.weixin.qq.com" + path);
            switch (url.encodedPath()) {
                case "/sns/oauth2/access_token": {
                    // A code here stays valid until it is used, unlike WeChat, where an unused
                    // code also lapses after about five minutes.
                    String user = CODES.remove(String.valueOf(url.queryParameter("code")));
                    String appid = url.queryParameter("appid");
                    if (user == null) return error(40029, "invalid code");
                    // Only the presence of the secret is checked here; WeChat also rejects a
                    // secret that does not belong to the appid.
                    if (appid == null || url.queryParameter("secret") == null) return error(41002, "appid missing");
                    String openid = "o" + UUID.nameUUIDFromBytes((appid + "/" + user).getBytes("UTF-8"))
                            .toString().replace("-", "");
                    NICKNAMES.put(openid, user);
                    return token(new Grant(openid, "snsapi_userinfo", 0), UUID.randomUUID().toString());
                }
                case "/sns/oauth2/refresh_token": {
                    String refresh = String.valueOf(url.queryParameter("refresh_token"));
                    Grant grant = REFRESH.get(refresh);
                    // A refresh token here never expires, while WeChat's refresh tokens last
                    // thirty days.
                    if (grant == null) return error(40030, "invalid refresh_token");
                    return token(grant, refresh);
                }
                case "/sns/auth": {
                    Grant grant = valid(url);
                    return grant == null ? error(40001, "invalid credential, access_token is invalid or not latest")
                            : error(0, "ok");
                }
                case "/sns/userinfo": {
                    Grant grant = valid(url);
                    if (grant == null) return error(40001, "invalid credential, access_token is invalid or not latest");
                    // The user info here has only openid, nickname and headimgurl, unlike WeChat,
                    // which also returns fields such as sex, city, country and privilege.
                    return json(new JSONObject().put("openid", grant.openid)
                            .put("nickname", NICKNAMES.get(grant.openid))
                            .put("headimgurl", "https://api.weixin.qq.com/headimg/" + grant.openid));
                }
                default:
                    if (url.encodedPath().startsWith("/headimg/")) {
                        String openid = url.pathSegments().get(1);
                        if (!NICKNAMES.containsKey(openid)) return new MockResponse().setResponseCode(404);
                        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                        Color color = new Color(openid.hashCode() & 0xffffff);
                        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", png);
                        return new MockResponse().setHeader("Content-Type", "image/png")
                                .setBody(new Buffer().write(png.toByteArray()));
                    }
                    return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** What WeChat's server gives the WeChat app when its user agrees: a one-time code for that user. */
    public static String code(String user) {
        String code = UUID.randomUUID().toString().replace("-", "");
        CODES.put(code, user);
        return code;
    }

    private static Grant valid(HttpUrl url) {
        Grant grant = ACCESS.get(String.valueOf(url.queryParameter("access_token")));
        return grant != null && grant.openid.equals(url.queryParameter("openid"))
                && grant.expiresAt > System.currentTimeMillis() ? grant : null;
    }

    private static MockResponse token(Grant grant, String refresh) throws Exception {
        long expiresAt = expireNextToken ? System.currentTimeMillis() - 1 : System.currentTimeMillis() + TOKEN_LIFE_MS;
        expireNextToken = false;
        Grant issued = new Grant(grant.openid, grant.scope, expiresAt);
        String access = UUID.randomUUID().toString().replace("-", "");
        ACCESS.put(access, issued);
        REFRESH.put(refresh, issued);
        return json(new JSONObject().put("access_token", access).put("expires_in", TOKEN_LIFE_MS / 1000)
                .put("refresh_token", refresh).put("openid", grant.openid).put("scope", grant.scope));
    }

    private static MockResponse error(int errcode, String errmsg) throws Exception {
        return json(new JSONObject().put("errcode", errcode).put("errmsg", errmsg));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "text/plain")
                .setBody(new Buffer().writeUtf8(body.toString()));
    }
}
