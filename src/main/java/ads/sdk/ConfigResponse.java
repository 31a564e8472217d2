/*
 * The body counts as a success only when its message is "success" and it has a data object.
 * Otherwise code takes data's error_code, or -1 without data, and every other field keeps its
 * default. A JSON error partway through leaves the fields read so far set but code at -1.
 * EffectConfig.fromJson reads the same keys that toJson writes, so JSON saved from toJson loads
 * back into an equal config.
 */
package ads.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer of /game_sdk/config: the screen-recording and ad settings, the splash ad, the effect
 * and music packs, and the real-name and anti-addiction switches. code is 0 for a success, the
 * server's error code otherwise, and -1 when the body cannot be read.
 */
public class ConfigResponse {
    /**
     * Stays -1 until parse has read the whole body, so a response that was never parsed reads as
     * unreadable.
     */
    public int code = -1;
    public int interval;
    public int limit;
    public int duration;
    public int pollInterval;
    public int fps;
    public int timeout;
    public int adEnabled;
    public int showCount;
    public int bitrate;
    public String maxSize = "";
    public String quality = "";
    public SplashAd splashAd;
    public EffectConfig effectConfig = new EffectConfig();
    /** The real-name and anti-addiction switches, as JSON. */
    public String antiAddiction = "";
    /** The hashtag that a Douyin share carries. */
    public String hashTag = "";

    public void parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            if (data == null || !"success".equals(json.optString("message"))) {
                // For example, {"message":"fail","data":{"error_code":1001}} gives code 1001, and
                // a body with message "success" but no data gives -1.
                code = data == null ? -1 : data.optInt("error_code", -1);
                return;
            }
            // optInt gives 0 for a missing or non-numeric key, so an absent setting reads as 0 and
            // not as an error.
            interval = data.optInt("interval");
            limit = data.optInt("limit");
            duration = data.optInt("duration");
            pollInterval = data.optInt("poll_interval");
            fps = data.optInt("fps");
            timeout = data.optInt("timeout");
            adEnabled = data.optInt("ad_enabled");
            showCount = data.optInt("show_count");
            bitrate = data.optInt("bitrate");
            maxSize = data.optString("max_size");
            quality = data.optString("quality");
            // Without a splash_ad object, splashAd stays null, so callers must check for null
            // before calling isValid.
            JSONObject splash = data.optJSONObject("splash_ad");
            if (splash != null) {
                // optString turns a missing ad_id into "", which isValid then reports as invalid.
                splashAd = new SplashAd(splash.optString("ad_id"), splash.optString("group"));
            }
            // A missing effect_config gives an EffectConfig with four empty strings instead of
            // null.
            effectConfig = EffectConfig.fromJson(data.optJSONObject("effect_config"));
            JSONObject switches = data.optJSONObject("anti_addiction");
            // Kept as text for AntiAddictionConfig.setAntiAddiction. If "" is stored, its switch
            // lookups fail to parse and fall back to their defaults.
            antiAddiction = switches == null ? "" : switches.toString();
            hashTag = data.optString("hash_tag");
            // Set last, so only a body read to the end reports success.
            code = 0;
        } catch (JSONException e) {
            code = -1;
        }
    }

    public static class SplashAd {
        private final String adId;
        private final String group;

        SplashAd(String adId, String group) {
            this.adId = adId;
            this.group = group;
        }

        public boolean isValid() {
            return !adId.isEmpty();
        }

        public String getAdId() {
            return adId;
        }

        public String getGroup() {
            return group;
        }
    }

    /** Where the effect and music packs are, and their versions. */
    public static class EffectConfig {
        public String effectUrl = "";
        public String effectVersion = "";
        public String bgmUrl = "";
        public String bgmVersion = "";

        public static EffectConfig fromJson(JSONObject json) {
            EffectConfig config = new EffectConfig();
            if (json != null) {
                config.effectUrl = json.optString("effect_url");
                config.effectVersion = json.optString("effect_version");
                config.bgmUrl = json.optString("bgm_url");
                config.bgmVersion = json.optString("bgm_version");
            }
            return config;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("effect_url", effectUrl).put("effect_version", effectVersion)
                        .put("bgm_url", bgmUrl).put("bgm_version", bgmVersion);
            } catch (JSONException e) {
                // the keys are not null
            }
            return json;
        }
    }
}
