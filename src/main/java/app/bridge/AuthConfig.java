package app.bridge;

/**
 * Options of SdkBridge.startAuth; the game passes none.
 */
public class AuthConfig {
}
