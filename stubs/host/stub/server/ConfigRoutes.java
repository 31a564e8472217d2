package stub.server;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The server stand-in's remote config: /game_sdk/config answers the device's recording settings
 * (from its memory and CPU), the splash ad, the real-name switches and where the effect and music
 * packs of the current versions are; the packs are zips the server builds itself.
 */
public class ConfigRoutes {
    /** The versions of the packs the server serves; a test may change them. */
    public static volatile String effectVersion = "1";
    public static volatile String musicVersion = "1";
    /** The real-name and anti-addiction switches; a test may change them. */
    public static final JSONObject antiAddiction = new JSONObject();

    static void register(final GameServer server) {
        server.route("/game_sdk/config", request -> {
            String appId = request.param("appID");
            if (appId == null || appId.isEmpty()) {
                return GameServer.Response.error(40001, "appID is empty");
            }
            int ramMb = parseInt(request.param("ram_mem"));
            int cpuMhz = parseInt(request.param("cpu_freq"));
            boolean record = "1".equals(request.param("sup_record_screen"));
            boolean strong = ramMb >= 3072 && cpuMhz >= 1800;
            JSONObject data = new JSONObject()
                    .put("interval", 30)
                    .put("limit", record ? 3 : 0)
                    .put("duration", record ? 60 : 0)
                    .put("poll_interval", 10)
                    .put("fps", strong ? 30 : 20)
                    .put("max_size", "300")
                    .put("timeout", 10)
                    .put("ad_enabled", 1)
                    .put("show_count", 3)
                    .put("quality", strong ? "720p" : "480p")
                    .put("bitrate", strong ? 4000 : 2000)
                    .put("splash_ad", new JSONObject().put("ad_id", "902")
                            .put("group", Math.abs(appId.hashCode()) % 2 == 0 ? "A" : "B"))
                    .put("effect_config", new JSONObject()
                            .put("effect_url", server.baseUrl() + "/game_sdk/packs/effect.zip?version=" + effectVersion)
                            .put("effect_version", effectVersion)
                            .put("bgm_url", server.baseUrl() + "/game_sdk/packs/bgm.zip?version=" + musicVersion)
                            .put("bgm_version", musicVersion))
                    .put("anti_addiction", new JSONObject(antiAddiction.toString()))
                    .put("hash_tag", "#game" + appId);
            return GameServer.Response.ok(data);
        });
        server.route("/game_sdk/packs/effect.zip",
                request -> pack("effect_mv_" + request.param("version"), "template.json"));
        server.route("/game_sdk/packs/bgm.zip",
                request -> pack("bgm_" + request.param("version"), "music.json"));
    }

    /** A zip of one folder holding one file that names the folder. */
    private static GameServer.Response pack(String folder, String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(folder + "/" + file));
            zip.write(("{\"name\":\"" + folder + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return GameServer.Response.bytes(bytes.toByteArray(), "application/zip");
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
