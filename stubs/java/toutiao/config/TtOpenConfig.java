package toutiao.config;

/**
 * Stand-in for the Toutiao open SDK's settings (on no registry): the app's client key.
 */
public class TtOpenConfig {
    public final String clientKey;

    public TtOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
