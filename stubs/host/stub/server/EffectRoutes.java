/*
 * Answers from the panels map, which starts with a two-effect "mv" panel. A panel request gets a
 * listing whose id is the hashCode of its name list, so the id follows that list's contents. A
 * file request for a name in any panel gets a zip built on each request, and anything else gets
 * 404.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The effect platform's server: a panel's category list (/effect/panel?panel=KEY), computed from
 * the server's own effect set, and each effect's zip (/effect/file?name=NAME), built in memory.
 */
public class EffectRoutes {
    /** The server's effects by panel; a test may change them. */
    public static final Map<String, List<String>> panels = new ConcurrentHashMap<>();

    static {
        panels.put("mv", Arrays.asList("glow", "snow"));
    }

    static void register(final GameServer server) {
        server.route("/effect/panel", request -> {
            String panel = request.param("panel");
            List<String> names = panel == null ? null : panels.get(panel);
            if (names == null) {
                return GameServer.Response.status(404, "no panel " + panel);
            }
            JSONArray effects = new JSONArray();
            for (String name : names) {
                effects.put(new JSONObject().put("id", name).put("effectId", name).put("fileName", name)
                        .put("fileUrl", server.baseUrl() + "/effect/file?name=" + name).put("type", 0));
            }
            JSONObject category = new JSONObject().put("id", panel).put("key", panel).put("name", panel)
                    .put("titles", new JSONObject().put("tags", new JSONArray().put(panel)))
                    .put("keywords", new JSONObject().put("tags", new JSONArray()))
                    .put("childIds", new JSONArray(names));
            return GameServer.Response.json(new JSONObject().put("id", String.valueOf(names.hashCode()))
                    .put("effects", effects).put("categories", new JSONArray().put(category)));
        });
        server.route("/effect/file", request -> {
            String name = request.param("name");
            for (List<String> names : panels.values()) {
                if (names.contains(name)) {
                    return GameServer.Response.bytes(zip(name), "application/zip");
                }
            }
            return GameServer.Response.status(404, "no effect " + name);
        });
    }

    /** A zip of one file that names the effect. */
    private static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("effect.json"));
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
