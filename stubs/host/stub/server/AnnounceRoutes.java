package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The game server's announcements: the list of published notices and the page of each one. The
 * page shows the notice info that the SDK hands to it (ToutiaoJSBridge.noticeInfo) and closes
 * through bytedance://close. The list is empty until publish() adds a notice.
 */
public class AnnounceRoutes {
    /** The published notices, with the keys that Announce.parseList reads. */
    public static final List<JSONObject> notices = Collections.synchronizedList(new ArrayList<JSONObject>());
    private static final AtomicLong nextId = new AtomicLong(1);

    static void register(GameServer server) {
        server.route("/game_sdk/light_game_notices", request ->
                GameServer.Response.ok(new JSONObject().put("list", new JSONArray(new ArrayList<>(notices)))));
        server.route("/game_sdk/notice", request -> {
            for (JSONObject notice : new ArrayList<>(notices)) {
                if (String.valueOf(notice.getLong("id")).equals(request.param("id"))) {
                    String page = "<html><head><meta charset=\"utf-8\"><script>"
                            + "window.ToutiaoJSBridge = {noticeInfo: function (info) {"
                            + " document.getElementById('content').textContent = info.content; }};"
                            + "</script></head><body><p id=\"content\"></p>"
                            + "<a href=\"bytedance://close\">关闭</a></body></html>";
                    return GameServer.Response.bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                }
            }
            return GameServer.Response.status(404, "no notice " + request.param("id"));
        });
    }

    /**
     * Publishes a notice of that type (Announce.Type value) and rate (1 once a day, 2 once, else
     * every two hours) with its page on this server; returns its id.
     */
    public static long publish(int type, int rate, String title, String content) throws Exception {
        long id = nextId.getAndIncrement();
        notices.add(new JSONObject().put("id", id).put("type", type).put("rate", rate).put("title", title)
                .put("content", content).put("url", GameServer.start().baseUrl() + "/game_sdk/notice?id=" + id));
        return id;
    }
}
