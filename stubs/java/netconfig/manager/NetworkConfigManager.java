package netconfig.manager;

import netconfig.NetworkConfig;

/** Stand-in for the account SDK's holder of the app's network settings. */
public class NetworkConfigManager {
    private static NetworkConfig config;

    public static void init(NetworkConfig networkConfig) {
        config = networkConfig;
    }

    /** The settings the app gave, or null before init. */
    public static NetworkConfig getConfig() {
        return config;
    }
}
