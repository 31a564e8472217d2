package app.base.stats;

/**
 * The app id from the local config, the stored app id and the channel, as BaseAdsSdk registers
 * them at init.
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
