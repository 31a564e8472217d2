package app.base.stats;

/**
 * The ids that the SDK's requests and events carry: the app id from the local config, the stored
 * app id and the channel. BaseAdsSdk sets them at init.
 */
public class StatsIds {
    private static String appId;
    private static String storedAppId;
    private static String channel;

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setStoredAppId(String id) {
        storedAppId = id;
    }

    public static void setChannel(String name) {
        channel = name;
    }
}
