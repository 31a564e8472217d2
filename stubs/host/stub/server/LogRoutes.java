package stub.server;

import applog.util.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * The server stand-in's event log, app-id refresh, cross promotion and app files: it keeps every
 * uploaded event (and checks each debug batch), answers an app's init params encrypted with the protocol's
 * cipher, lists the games promoted to an app (each with a video) and serves the files of those
 * games; videos and files are bytes the server builds itself.
 */
public class LogRoutes {
    /** Every event uploaded to /game_sdk/log/, in order. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** The header of each upload, in order. */
    public static final List<JSONObject> headers = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** appID -> the ids the server hands out for that app now; a test may set them. */
    public static final Map<String, JSONObject> appIds = new ConcurrentHashMap<>();
    /** The games promoted to the other apps, in order. */
    private static final List<JSONObject> promotions = Collections.synchronizedList(new ArrayList<JSONObject>());

    static void register(GameServer server) {
        server.route("/game_sdk/log/", request -> log(request, true));
        server.route("/game_sdk/light_game/debug_log", request -> log(request, false));
        server.route("/game_sdk/light_game_init_param", LogRoutes::initParam);
        server.route("/game_sdk/cross_recommend/v2", LogRoutes::crossRecommend);
    }

    /** Promotes a game: its video and its app file are served from then on. */
    public static JSONObject promote(int recId, int gameId, String packageName, String title) throws Exception {
        GameServer server = GameServer.start();
        String video = "/game_sdk/cross_recommend/video/" + recId + ".mp4";
        server.route(video, request -> GameServer.Response.bytes(content(video, 20000), "video/mp4"));
        JSONObject game = new JSONObject().put("rec_id", recId).put("game_id", gameId)
                .put("app_id", String.valueOf(gameId)).put("title", title).put("game_name", title)
                .put("pkg_name", packageName).put("video_url", server.baseUrl() + video)
                .put("download_url", serveApp(packageName));
        promotions.add(game);
        return game;
    }

    /** Serves the app file of a package; returns its url. */
    public static String serveApp(String packageName) {
        GameServer server = GameServer.start();
        String path = "/game_sdk/apps/" + packageName + ".apk";
        server.route(path, request -> GameServer.Response.bytes(content(path, 50000),
                "application/vnd.android.package-archive"));
        return server.baseUrl() + path;
    }

    /** The bytes served at a path: the path repeated to the given length. */
    public static byte[] content(String path, int length) {
        byte[] seed = path.getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = seed[i % seed.length];
        }
        return bytes;
    }

    /** A batch of events: the event log's (with its magic tag) is kept, a debug batch only checked. */
    static GameServer.Response log(GameServer.Request request, boolean eventLog) throws Exception {
        JSONObject body = new JSONObject(text(request));
        JSONObject reply = new JSONObject().put("magic_tag", "ss_app_log");
        JSONArray batch = body.optJSONArray("event");
        if (eventLog && !"ss_app_log".equals(body.optString("magic_tag")) || batch == null || !body.has("header")) {
            return GameServer.Response.json(reply.put("message", "invalid batch"));
        }
        if (eventLog) {
            headers.add(body.getJSONObject("header"));
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        }
        return GameServer.Response.json(reply.put("message", "success")
                .put("server_time", GameServer.start().now() / 1000));
    }

    /** old is the app's ids as the app keeps them, encrypted; an app the server has no new ids for keeps its own. */
    static GameServer.Response initParam(GameServer.Request request) throws Exception {
        String old = request.param("old");
        if (old == null || old.isEmpty() || request.param("uuid") == null) {
            return GameServer.Response.error(40001, "old and uuid are required");
        }
        JSONObject oldIds;
        try {
            oldIds = new JSONObject(CryptoUtils.decrypt(old));
        } catch (Exception e) {
            return GameServer.Response.error(40002, "unknown app");
        }
        JSONObject ids = appIds.get(oldIds.optString("appID"));
        return GameServer.Response.json(new JSONObject().put("message", "success")
                .put("data", CryptoUtils.encrypt((ids != null ? ids : oldIds).toString()))
                .put("server_timestamp", GameServer.start().now() / 1000));
    }

    /** The promoted games, less the asking app's own. */
    static GameServer.Response crossRecommend(GameServer.Request request) throws Exception {
        String asking = request.param("package");
        JSONArray list = new JSONArray();
        synchronized (promotions) {
            for (JSONObject game : promotions) {
                if (!game.getString("pkg_name").equals(asking)) {
                    list.put(game);
                }
            }
        }
        return GameServer.Response.ok(new JSONObject().put("button_background_color", "#FF5A5A")
                .put("button_text", "下载").put("button_text_color", "#FFFFFF").put("recommendations", list));
    }

    private static String text(GameServer.Request request) throws IOException {
        byte[] body = request.body;
        if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
            body = GameServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        return new String(body, StandardCharsets.UTF_8);
    }
}
