/*
 * Phone sign-in kept in static maps shared by all requests, so each check needs its earlier step:
 * sendCode before smsAuthorize, carrierToken before authorize, and sliderPage before sliderVerify.
 * sendCode keeps each normalized phone's send times from the last ten minutes; once three are
 * held, the client address must have passed the slider, and that pass is used up by the next send.
 * smsAuthorize takes the phone's last code and authorize takes a one-key token, each used up on
 * success, and both open a sessionid cookie mapped to the phone. cloudMobileLogin reads that
 * cookie's phone. A plain login returns the account holding that number, or a new account given
 * it. With type BIND, the number goes to the logged-in account only when that account is a guest
 * and no account already holds the number.
 */
package stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's phone sign-in: the account server's SMS code and its check, the carrier's
 * one-key token and its check (each check opens a session cookie for the phone), the game
 * server's app_cloud_mobile_login (the LoginRoutes user of that session's phone, or a guest
 * binding the phone), and the slider captcha page that a phone asking for codes too often must
 * pass.
 */
public class SmsRoutes {
    static final String SESSION = "sessionid";
    /** Sends per phone within this window before the slider is asked for. */
    static final long WINDOW = 10 * 60 * 1000L;
    static final int FREE_SENDS = 3;

    private static final SecureRandom random = new SecureRandom();
    /** Phone -> the last code sent to it. */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, List<Long>> sends = new ConcurrentHashMap<>();
    /** One-key token -> phone. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Session id -> phone. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Client address -> slider target; and the addresses that passed the slider. */
    private static final Map<String, Integer> sliders = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> passed = new ConcurrentHashMap<>();

    /** The code last sent to the phone ("+86-13800138000" or "13800138000"), for a test to type. */
    public static String codeFor(String mobile) {
        return codes.get(normalize(mobile));
    }

    static void register(GameServer server) {
        server.route("/oauth/send_code/v2/", SmsRoutes::sendCode);
        server.route("/oauth/sms/authorize/", SmsRoutes::smsAuthorize);
        server.route("/carrier/token", SmsRoutes::carrierToken);
        server.route("/oauth/authorize/", SmsRoutes::authorize);
        server.route("/game_sdk/light_game/app_cloud_mobile_login", SmsRoutes::cloudMobileLogin);
        server.route("/captcha/verify_page", SmsRoutes::sliderPage);
        server.route("/captcha/verify", SmsRoutes::sliderVerify);
    }

    /** A mobile without an area is a mainland one: "13800138000" is "+86-13800138000". */
    static String normalize(String mobile) {
        if (mobile == null) {
            return "";
        }
        mobile = mobile.replace(" ", "");
        return mobile.startsWith("-") ? "+86" + mobile : mobile.contains("-") ? mobile : "+86-" + mobile;
    }

    static boolean isValid(String mobile) {
        String area = mobile.substring(0, mobile.indexOf('-'));
        String number = mobile.substring(mobile.indexOf('-') + 1);
        return "+86".equals(area) ? number.matches("1[0-9]{10}") : number.matches("[0-9]{6,12}");
    }

    static GameServer.Response sendCode(GameServer.Request request) throws Exception {
        String mobile = normalize(request.param("mobile"));
        if (!isValid(mobile)) {
            return GameServer.Response.error(1001, "手机号格式错误");
        }
        long now = GameServer.start().now();
        List<Long> times = sends.computeIfAbsent(mobile, k -> new ArrayList<>());
        times.removeIf(t -> now - t > WINDOW);
        String address = request.exchange.getRemoteAddress().getAddress().getHostAddress();
        if (times.size() >= FREE_SENDS && passed.remove(address) == null) {
            GameServer.Response response = GameServer.Response.error(1105, "请完成滑块验证");
            JSONObject json = new JSONObject(new String(response.body, StandardCharsets.UTF_8));
            json.getJSONObject("data").put("verify_scene", 1105);
            return GameServer.Response.json(json);
        }
        times.add(now);
        codes.put(mobile, String.format("%04d", random.nextInt(10000)));
        return GameServer.Response.ok(new JSONObject().put("retry_time", 60).put("mobile", mobile));
    }

    static GameServer.Response smsAuthorize(GameServer.Request request) throws Exception {
        String mobile = normalize(request.param("mobile"));
        String code = codes.get(mobile);
        if (code == null) {
            return GameServer.Response.error(1203, "验证码已失效，请重新获取");
        }
        if (!code.equals(request.param("code"))) {
            return GameServer.Response.error(1202, "验证码错误，请重新输入");
        }
        codes.remove(mobile);
        return openSession(mobile);
    }

    /** The carrier's gateway: a one-time token for the phone of the SIM that asks. */
    static GameServer.Response carrierToken(GameServer.Request request) throws Exception {
        String mobile = normalize(request.param("mobile"));
        if (!isValid(mobile)) {
            return GameServer.Response.error(1001, "无法识别本机号码");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, mobile);
        return GameServer.Response.ok(new JSONObject().put("token", token));
    }

    static GameServer.Response authorize(GameServer.Request request) throws Exception {
        String token = request.param("token");
        String mobile = token == null ? null : tokens.remove(token);
        if (mobile == null) {
            return GameServer.Response.error(1004, "一键登录token无效");
        }
        return openSession(mobile);
    }

    private static GameServer.Response openSession(String mobile) throws Exception {
        String session = UUID.randomUUID().toString();
        sessions.put(session, mobile);
        GameServer.Response response = GameServer.Response.ok(new JSONObject().put("mobile", mobile));
        response.headers.put("Set-Cookie", SESSION + "=" + session + "; Path=/");
        return response;
    }

    static GameServer.Response cloudMobileLogin(GameServer.Request request) throws Exception {
        String mobile = sessions.get(cookie(request, SESSION));
        if (mobile == null) {
            return GameServer.Response.error(LoginRoutes.TOKEN_INVALID, "手机号未验证");
        }
        String number = mobile.substring(mobile.indexOf('-') + 1);
        LoginRoutes.Account holder = null;
        for (LoginRoutes.Account user : LoginRoutes.users.values()) {
            if (number.equals(user.mobile)) {
                holder = user;
            }
        }
        if (!"BIND".equals(request.param("type"))) {
            if (holder == null) {
                holder = LoginRoutes.newAccount("app_cloud_mobile");
                holder.mobile = number;
            }
            return LoginRoutes.reply(GameServer.start(), holder);
        }
        LoginRoutes.Account user = LoginRoutes.loggedIn(request.param("token"), request.param("open_id"));
        if (user == null) {
            return GameServer.Response.error(LoginRoutes.TOKEN_INVALID, "登录已失效");
        }
        if (!user.isGuest || holder != null) {
            return GameServer.Response.error(LoginRoutes.ALREADY_BOUND, "该手机号已绑定其他账号");
        }
        user.isGuest = false;
        user.mobile = number;
        user.loginType = "app_cloud_mobile";
        return GameServer.Response.ok(LoginRoutes.json(user));
    }

    static String cookie(GameServer.Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /** The slider page: move the slider to the mark, then the page tells the dialog the result. */
    static GameServer.Response sliderPage(GameServer.Request request) {
        int target = 10 + random.nextInt(81);
        sliders.put(request.exchange.getRemoteAddress().getAddress().getHostAddress(), target);
        String html = "<html><body><p>拖动滑块到 " + target + "</p>"
                + "<input id='s' type='range' min='0' max='100' value='0' style='width:100%'>"
                + "<script>document.getElementById('s').onchange=function(){"
                + "var x=new XMLHttpRequest();x.open('POST','/captcha/verify');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
                + "x.onload=function(){var r=JSON.parse(x.responseText);"
                + "if(r.message=='success'){verify.onResult(0,'success',r.data.ticket);}else{location.reload();}};"
                + "x.send('value='+this.value);};</script></body></html>";
        return GameServer.Response.bytes(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    static GameServer.Response sliderVerify(GameServer.Request request) throws Exception {
        String address = request.exchange.getRemoteAddress().getAddress().getHostAddress();
        Integer target = sliders.remove(address);
        int value = Integer.parseInt(request.param("value"));
        if (target == null || Math.abs(target - value) > 3) {
            return GameServer.Response.error(1206, "验证失败");
        }
        passed.put(address, true);
        return GameServer.Response.ok(new JSONObject().put("ticket", UUID.randomUUID().toString()));
    }
}
