package sdk.util;

/**
 * Process settings of the SDK. The header filter is off, so the event log header carries the
 * signature hash.
 */
public class SettingsManager {

    private static final SettingsManager INSTANCE = new SettingsManager();

    public static SettingsManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
