package ads.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The remote config (/game_sdk/config) and the anti-addiction state, kept in the SDK's preferences
 * so that they outlive the process: the screen-recording, splash-ad and effect settings, the
 * real-name and anti-addiction switches, and the last play-time and real-name answers.
 */
public class AntiAddictionConfig {
    private static AntiAddictionConfig instance;
    private final SharedPreferences prefs;

    private AntiAddictionConfig(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static void init(Context context, SharedPreferences prefs) {
        instance = new AntiAddictionConfig(prefs);
    }

    public static AntiAddictionConfig getInstance() {
        return instance;
    }

    private void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void setStatus(int status) {
        put("config_status", status);
    }

    public void setInterval(int interval) {
        put("config_interval", interval);
    }

    public void setLimit(int limit) {
        put("config_limit", limit);
    }

    public void setDuration(int duration) {
        put("config_duration", duration);
    }

    public void setPollInterval(int pollInterval) {
        put("config_poll_interval", pollInterval);
    }

    public void setFps(int fps) {
        put("config_fps", fps);
    }

    public void setMaxSize(String maxSize) {
        put("config_max_size", maxSize);
    }

    public void setTimeout(int timeout) {
        put("config_timeout", timeout);
    }

    public void setAdEnabled(int adEnabled) {
        put("config_ad_enabled", adEnabled);
    }

    public void setShowCount(int showCount) {
        put("config_show_count", showCount);
    }

    public void setQuality(String quality) {
        put("config_quality", quality);
    }

    public void setBitrate(int bitrate) {
        put("config_bitrate", bitrate);
    }

    public void setSplashAdId(String adId) {
        put("config_splash_ad_id", adId);
    }

    /** The effect and music packs installed last, as ConfigResponse.EffectConfig JSON. */
    public void setLocalConfig(String json) {
        put("config_effect", json);
    }

    public ConfigResponse.EffectConfig getLocalConfig() {
        try {
            return ConfigResponse.EffectConfig.fromJson(new JSONObject(prefs.getString("config_effect", "{}")));
        } catch (JSONException e) {
            return new ConfigResponse.EffectConfig();
        }
    }

    /** A state flag with its code and message; GameSdk resets it once the device id is known. */
    public void updateState(boolean shown, int code, String message) {
        prefs.edit().putBoolean("state_shown", shown).putInt("state_code", code)
                .putString("state_message", message).apply();
    }

    public void setAntiAddiction(String switchesJson) {
        put("config_anti_addiction", switchesJson);
    }

    private boolean isOn(String name, boolean byDefault) {
        try {
            return new JSONObject(prefs.getString("config_anti_addiction", "{}")).optBoolean(name, byDefault);
        } catch (JSONException e) {
            return byDefault;
        }
    }

    public boolean isRealNameEnabled() {
        return isOn("real_name_enabled", true);
    }

    public boolean isRealNameWindowEnabled() {
        return isOn("real_name_window", true);
    }

    /** Whether a device (no account) may skip the real-name window. */
    public boolean isDeviceRealNameOptional() {
        return isOn("device_optional", false);
    }

    public boolean allowDeviceSkip() {
        return isDeviceRealNameOptional();
    }

    /** Whether an account may skip the real-name window. */
    public boolean isAccountRealNameOptional() {
        return isOn("account_optional", false);
    }

    public boolean allowAccountSkip() {
        return isAccountRealNameOptional();
    }

    /** Whether a player without a real name may play from 22:00 to 8:00. */
    public boolean unverifiedCanPlayIn22To8() {
        return isOn("unverified_night_play", false);
    }

    public boolean canPlayWithoutRealName() {
        return unverifiedCanPlayIn22To8();
    }

    /** Whether a minor with a real name may play from 22:00 to 8:00. */
    public boolean verifiedCanPlayIn22To8() {
        return isOn("verified_night_play", false);
    }

    public boolean canPlayWithRealName() {
        return verifiedCanPlayIn22To8();
    }

    /** Whether the real-name window of an account has a close button. */
    public boolean canCloseAccount() {
        return isOn("account_closable", false);
    }

    public boolean showAccountCloseButton() {
        return canCloseAccount();
    }

    /** Whether the real-name window of a device has a close button. */
    public boolean canCloseDevice() {
        return isOn("device_closable", false);
    }

    public boolean showDeviceCloseButton() {
        return canCloseDevice();
    }

    /** The last play-time answer (PlayTimeInfo JSON). */
    public void saveAntiAddictionInfo(String json) {
        put("anti_addiction_info", json);
    }

    public String getAntiAddictionInfo() {
        return prefs.getString("anti_addiction_info", "");
    }

    /** The last real-name answer (RealNameInfo JSON). */
    public void saveRealNameInfo(String json) {
        put("real_name_info", json);
    }

    public String getRealNameInfo() {
        return prefs.getString("real_name_info", "");
    }

    public void setHashTag(String hashTag) {
        put("config_hash_tag", hashTag);
    }

    public ShareConfig getShareConfig() {
        ShareConfig config = new ShareConfig();
        config.hashTag = prefs.getString("config_hash_tag", "");
        return config;
    }

    /** The settings of a Douyin share. */
    public static class ShareConfig {
        public String hashTag;
    }
}
