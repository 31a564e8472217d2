package stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game server's real-name and anti-addiction paths. An ID card passes when its birth date is
 * a real past date and, for 18 characters, its check character is right; the player is an adult
 * from the 18th birthday on, by the server's clock. Each device and each account keeps its
 * real-name state and the minutes played today, counted from its first play-time query of the
 * day: unverified players get 60 minutes a day, minors 90 (180 on Saturdays and Sundays), adults
 * no limit (1440).
 */
public class RealNameRoutes {
    public static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    public static final int PARAM_ERROR = 4;
    public static final int TOKEN_INVALID = 10002;
    public static final int ALREADY_VALIDATED = 40001;
    public static final int CARD_INVALID = 40002;

    /** The real-name state and today's play of one device or account. */
    public static class Player {
        boolean validated;
        boolean adult;
        /** The server's day (yyyyddd) and the time of its first play-time query. */
        int day;
        long firstPlay;
    }

    /** "device:" + device id or "user:" + user id to its state. */
    public static final Map<String, Player> players = new ConcurrentHashMap<>();

    static void register(GameServer server) {
        server.route("/game_sdk/light_game/identify_validate", request -> {
            LoginRoutes.Account user = user(request);
            if (user == null) {
                return GameServer.Response.error(TOKEN_INVALID, "token is invalid");
            }
            Player player = player("user:" + user.userId);
            player.validated = user.realNameValid;
            GameServer.Response error = validate(server, player, request);
            if (error != null) {
                return error;
            }
            user.realNameValid = true;
            user.isAdult = player.adult;
            return realName(player);
        });
        server.route("/game_sdk/light_game/identify_validate/device", request -> {
            String device = request.param("device_id");
            StringBuilder signed = new StringBuilder(SIGN_SALT);
            for (String name : new String[]{"identify_name", "identify_code", "app_id", "device_id", "package", "timestamp"}) {
                signed.append(request.params.getOrDefault(name, ""));
            }
            String sign = md5(signed.append(SIGN_SALT).toString());
            if (device == null || !sign.equals(request.param("token"))) {
                return GameServer.Response.error(PARAM_ERROR, "signature does not match");
            }
            Player player = player("device:" + device);
            GameServer.Response error = validate(server, player, request);
            return error != null ? error : realName(player);
        });
        server.route("/game_sdk/light_game/identify_validate_info/device", request -> {
            String device = request.param("device_id");
            if (device == null) {
                return GameServer.Response.error(PARAM_ERROR, "no device id");
            }
            return realName(player("device:" + device));
        });
        server.route("/game_sdk/light_game/anti_addiction_info", request -> {
            Player player;
            if ("ACCOUNT".equals(request.param("type"))) {
                LoginRoutes.Account user = user(request);
                if (user == null) {
                    return GameServer.Response.error(TOKEN_INVALID, "token is invalid");
                }
                player = player("user:" + user.userId);
                player.validated = user.realNameValid;
                player.adult = user.isAdult;
            } else if (request.param("device_id") != null) {
                player = player("device:" + request.param("device_id"));
            } else {
                return GameServer.Response.error(PARAM_ERROR, "no device id");
            }
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(server.now());
            int day = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
            if (player.day != day) {
                player.day = day;
                player.firstPlay = server.now();
            }
            int weekDay = now.get(Calendar.DAY_OF_WEEK);
            boolean holiday = weekDay == Calendar.SATURDAY || weekDay == Calendar.SUNDAY;
            int limit = !player.validated ? 60 : player.adult ? 1440 : holiday ? 180 : 90;
            int played = (int) ((server.now() - player.firstPlay) / 60000);
            int remaining = limit == 1440 ? 1440 : Math.max(0, limit - played);
            return GameServer.Response.ok(new JSONObject().put("remaining_game_time", remaining)
                    .put("is_legal_holiday", holiday));
        });
    }

    /** The user whose user id and current token the request carries. */
    private static LoginRoutes.Account user(GameServer.Request request) {
        LoginRoutes.Account user = LoginRoutes.byToken(request.param("token"));
        return user != null && user.userId.equals(request.param("user_id")) ? user : null;
    }

    private static Player player(String key) {
        Player player = players.get(key);
        if (player == null) {
            player = new Player();
            players.put(key, player);
        }
        return player;
    }

    private static GameServer.Response realName(Player player) throws Exception {
        return GameServer.Response.ok(new JSONObject().put("has_identify_validated", player.validated)
                .put("is_adult", player.adult));
    }

    /** Checks the name and the card and records the result on the player; null when it passes. */
    private static GameServer.Response validate(GameServer server, Player player, GameServer.Request request)
            throws Exception {
        if (player.validated) {
            return GameServer.Response.error(ALREADY_VALIDATED, "already verified");
        }
        String name = request.param("identify_name");
        Calendar birth = birthDate(request.param("identify_code"));
        if (name == null || name.trim().isEmpty() || birth == null || birth.getTimeInMillis() > server.now()) {
            return GameServer.Response.error(CARD_INVALID, "身份证号不合法");
        }
        birth.add(Calendar.YEAR, 18);
        player.validated = true;
        player.adult = birth.getTimeInMillis() <= server.now();
        return null;
    }

    /** The birth date of a 15- or 18-character ID card number, or null when the number is wrong. */
    static Calendar birthDate(String card) {
        if (card == null || !card.toUpperCase().matches("\\d{15}|\\d{17}[0-9X]")) {
            return null;
        }
        String date = card.length() == 15 ? "19" + card.substring(6, 12) : card.substring(6, 14);
        if (card.length() == 18) {
            int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (card.charAt(i) - '0') * weights[i];
            }
            if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(card.charAt(17))) {
                return null;
            }
        }
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.setLenient(false);
        birth.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8)));
        try {
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return null;
        }
        return birth;
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
