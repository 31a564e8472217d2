package tea.config;

/**
 * The event log's settings: the event-log app id and channel, and whether it runs and logs in
 * debug mode.
 */
public class TeaConfig {
    public final String appId;
    public final String channel;
    public boolean debugMode;
    public boolean enabled;

    public TeaConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
