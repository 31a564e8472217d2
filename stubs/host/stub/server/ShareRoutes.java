package stub.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game server's Douyin sharing: the upload of a recorded video or an MV (multipart), and the
 * share of a quality video by its id. Both need the user's open_id and current login token, else
 * error 10002 (the Douyin authorization is no longer valid). The uploaded videos are kept in
 * memory for the tests to read.
 */
public class ShareRoutes {
    public static final int SCOPE_INVALID = 10002;

    /** The bytes of each uploaded video, in order. */
    public static final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());

    static void register(GameServer server) {
        server.route("/game_sdk/light_game/douyin_share_shortcut", request -> {
            Map<String, byte[]> parts = parseMultipart(request);
            if (LoginRoutes.loggedIn(text(parts.get("login_token")), text(parts.get("open_id"))) == null) {
                return GameServer.Response.error(SCOPE_INVALID, "douyin authorization is invalid");
            }
            byte[] video = parts.get("video");
            if (video == null || video.length == 0) {
                return GameServer.Response.error(-1, "no video");
            }
            uploads.add(video);
            return GameServer.Response.ok(new JSONObject().put("size", video.length));
        });
        server.route("/game_sdk/light_game/quality_video_share", request -> {
            if (LoginRoutes.loggedIn(request.param("login_token"), request.param("open_id")) == null) {
                return GameServer.Response.error(SCOPE_INVALID, "douyin authorization is invalid");
            }
            String videoId = request.param("video_id");
            if (videoId == null || !videoId.matches("\\d+")) {
                return GameServer.Response.error(-1, "no such video: " + videoId);
            }
            return GameServer.Response.ok(new JSONObject().put("video_id", Long.parseLong(videoId)));
        });
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, byte[]> parseMultipart(GameServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 keeps every byte as one char, so the file bytes come back unchanged
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int named = headers.indexOf("; name=\"");
            if (named >= 0) {
                int start = named + 8;
                parts.put(headers.substring(start, headers.indexOf('"', start)),
                        content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }
}
