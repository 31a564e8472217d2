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
 * error 10002 (the Douyin authorization is no longer valid). What was uploaded and shared is kept
 * in memory for the tests to read.
 */
public class ShareRoutes {
    public static final int SCOPE_INVALID = 10002;

    /** One uploaded video. */
    public static class Upload {
        public String openId;
        public String appId;
        public String mimeType;
        public String fileName;
        public byte[] video;
    }

    public static final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    /** The shared quality videos, as "openId:videoId:package". */
    public static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());

    static void register(GameServer server) {
        server.route("/game_sdk/light_game/douyin_share_shortcut", request -> {
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            parseMultipart(request, parts, fileNames);
            String openId = text(parts.get("open_id"));
            if (!authorized(openId, text(parts.get("login_token")))) {
                return GameServer.Response.error(SCOPE_INVALID, "douyin authorization is invalid");
            }
            byte[] video = parts.get("video");
            if (video == null || video.length == 0) {
                return GameServer.Response.error(-1, "no video");
            }
            Upload upload = new Upload();
            upload.openId = openId;
            upload.appId = text(parts.get("app_id"));
            upload.mimeType = text(parts.get("video_mime_type"));
            upload.fileName = fileNames.get("video");
            upload.video = video;
            uploads.add(upload);
            return GameServer.Response.ok(new JSONObject().put("size", video.length));
        });
        server.route("/game_sdk/light_game/quality_video_share", request -> {
            String openId = request.param("open_id");
            if (!authorized(openId, request.param("login_token"))) {
                return GameServer.Response.error(SCOPE_INVALID, "douyin authorization is invalid");
            }
            String videoId = request.param("video_id");
            if (videoId == null || !videoId.matches("\\d+")) {
                return GameServer.Response.error(-1, "no such video: " + videoId);
            }
            shares.add(openId + ":" + videoId + ":" + request.param("package"));
            return GameServer.Response.ok(new JSONObject().put("video_id", Long.parseLong(videoId)));
        });
    }

    private static boolean authorized(String openId, String token) {
        LoginRoutes.Account user = LoginRoutes.byToken(token);
        return user != null && user.openId.equals(openId);
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** Splits a multipart/form-data body into its parts by name, and the file names of its files. */
    static void parseMultipart(GameServer.Request request, Map<String, byte[]> parts, Map<String, String> fileNames) {
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return;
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
            String name = attribute(headers, "name");
            if (name != null) {
                parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + key.length() + 4;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
