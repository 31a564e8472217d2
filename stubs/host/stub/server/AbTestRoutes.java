package stub.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server stand-in's A/B tests: /game_sdk/ab_config answers each experiment's value for the
 * asking device, one of the experiment's variants picked by the device id and the key.
 */
public class AbTestRoutes {
    /** key -> the values the devices are split between; a test may set them. */
    public static final Map<String, List<String>> experiments = new ConcurrentHashMap<>();

    static void register(GameServer server) {
        server.route("/game_sdk/ab_config", request -> {
            String deviceId = request.param("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                return GameServer.Response.error(40001, "device_id is empty");
            }
            JSONObject data = new JSONObject();
            for (Map.Entry<String, List<String>> experiment : experiments.entrySet()) {
                List<String> variants = experiment.getValue();
                int pick = Math.floorMod((deviceId + experiment.getKey()).hashCode(), variants.size());
                data.put(experiment.getKey(), variants.get(pick));
            }
            return GameServer.Response.ok(data);
        });
    }
}
