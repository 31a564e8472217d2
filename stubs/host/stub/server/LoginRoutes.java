package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * The game server's accounts: guest, auto and authorized login, bind and captcha refresh. Users
 * and their login tokens live in memory; each login gives the user a new token, which stays valid
 * for TOKEN_LIFETIME of the server's clock and until the user logs in again. Authorization codes
 * come from the Toutiao and Douyin stand-ins as "clientKey:account:n" (Douyin's adds ":scope",
 * the scopes its user granted, which a Douyin login gives the user) and are good once.
 * A token is "userId.random", so a replaced token still names its user. Other areas find the
 * logged-in user through byToken / loggedIn.
 */
public class LoginRoutes {
    public static final long TOKEN_LIFETIME = 30L * 24 * 3600 * 1000;
    public static final int TOKEN_EXPIRED = 10000;
    public static final int TOKEN_INVALID = 10001;
    public static final int TOKEN_REPLACED = 10010;
    public static final int CODE_INVALID = 20001;
    public static final int ALREADY_BOUND = 30001;

    /** One user, with the fields of a login reply. */
    public static class Account {
        public String userId;
        public String openId;
        public String name;
        public String loginType;
        public String mobile;
        public boolean isGuest;
        public boolean isAdult;
        public boolean realNameValid;
        public String token;
        public long tokenIssued;
        public List<String> scopes = new ArrayList<>();
    }

    public static final Map<String, Account> users = new ConcurrentHashMap<>();
    /** "login_type:account" of a third-party account to the user it logs in. */
    private static final Map<String, Account> linked = new ConcurrentHashMap<>();
    private static final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private static final Random random = new Random();

    static void register(GameServer server) {
        server.route("/game_sdk/light_game/guest_login", request -> {
            Account user = newAccount("guest");
            user.isGuest = true;
            return reply(server, user);
        });
        server.route("/game_sdk/light_game/auto_login", request -> {
            String token = request.param("login_token");
            Account user = token == null ? null : users.get(token.substring(0, Math.max(0, token.indexOf('.'))));
            if (user == null) {
                return GameServer.Response.error(TOKEN_INVALID, "login token is invalid");
            }
            if (!token.equals(user.token)) {
                return GameServer.Response.error(TOKEN_REPLACED, "the user has logged in again elsewhere");
            }
            if (server.now() - user.tokenIssued > TOKEN_LIFETIME) {
                return GameServer.Response.error(TOKEN_EXPIRED, "login token has expired");
            }
            return GameServer.Response.ok(json(user));
        });
        server.route("/game_sdk/light_game/authorized_login", request -> {
            String loginType = request.param("login_type");
            String[] code = redeem(request.param("code"), request.param("client_key"));
            if (code == null) {
                return GameServer.Response.error(CODE_INVALID, "authorization code is invalid");
            }
            String account = code[1];
            Account user = linked.get(loginType + ":" + account);
            if (user == null) {
                user = newAccount(loginType);
                user.name = loginType + "_" + account;
                linked.put(loginType + ":" + account, user);
            }
            if ("douyin".equals(loginType) && code.length == 4) {
                user.scopes = Arrays.asList(code[3].split(","));
            }
            return reply(server, user);
        });
        server.route("/game_sdk/light_game/bind", request -> {
            String loginType = request.param("login_type");
            Account user = byOpenId(request.param("open_id"));
            if (user == null) {
                return GameServer.Response.error(TOKEN_INVALID, "no such user");
            }
            String[] code = redeem(request.param("code"), request.param("client_key"));
            if (code == null) {
                return GameServer.Response.error(CODE_INVALID, "authorization code is invalid");
            }
            String account = code[1];
            if (!user.isGuest || linked.containsKey(loginType + ":" + account)) {
                return GameServer.Response.error(ALREADY_BOUND, "the account is already bound");
            }
            user.isGuest = false;
            user.loginType = loginType;
            user.name = loginType + "_" + account;
            linked.put(loginType + ":" + account, user);
            return GameServer.Response.ok(json(user));
        });
        server.route("/oauth/refresh_captcha/", request ->
                GameServer.Response.ok(new JSONObject().put("captcha", captchaImage())));
    }

    /** The user whose current token this is. */
    public static Account byToken(String token) {
        for (Account user : users.values()) {
            if (user.token != null && user.token.equals(token)) {
                return user;
            }
        }
        return null;
    }

    /** The user whose current token this is, when the request names it by this open id; else null. */
    public static Account loggedIn(String token, String openId) {
        Account user = byToken(token);
        return user != null && user.openId.equals(openId) ? user : null;
    }

    private static Account byOpenId(String openId) {
        for (Account user : users.values()) {
            if (user.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * The user fields of a login reply, as LoginResultParser reads them. A user whose real name is
     * not checked yet needs it; every account of the game is under anti-addiction.
     */
    public static JSONObject json(Account user) throws Exception {
        return new JSONObject().put("user_id", user.userId).put("open_id", user.openId)
                .put("token", user.token).put("name", user.name).put("login_type", user.loginType)
                .put("mobile", user.mobile).put("is_guest", user.isGuest).put("is_adult", user.isAdult)
                .put("has_identify_validated", user.realNameValid).put("is_account_login", true)
                .put("need_real_name", !user.realNameValid).put("need_anti_addiction", true)
                .put("third_party_scope", new JSONArray(user.scopes));
    }

    /** Creates a user of the login type; the caller gives it its token. */
    public static Account newAccount(String loginType) {
        Account user = new Account();
        user.userId = String.valueOf(100000 + users.size());
        user.openId = UUID.randomUUID().toString().replace("-", "");
        user.loginType = loginType;
        user.name = loginType + "_" + user.userId;
        users.put(user.userId, user);
        return user;
    }

    /** Logs the user in: a new token replaces the one it had. */
    public static GameServer.Response reply(GameServer server, Account user) throws Exception {
        user.token = user.userId + "." + UUID.randomUUID().toString().replace("-", "");
        user.tokenIssued = server.now();
        return GameServer.Response.ok(json(user));
    }

    /** The parts of a code (client key, account, n and, from Douyin, the scope) if it was issued
     * for this client key and not used before; else null. */
    private static String[] redeem(String code, String clientKey) {
        String[] parts = code == null ? new String[0] : code.split(":");
        if (parts.length < 3 || parts.length > 4 || !parts[0].equals(clientKey == null ? "" : clientKey)
                || !usedCodes.add(code)) {
            return null;
        }
        return parts;
    }

    private static String captchaImage() throws Exception {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.drawString(String.format("%04d", random.nextInt(10000)), 30, 25);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
