package account.platform;

/** Stand-in for the account SDK's monitor of its network calls (the app supplies none). */
public interface MonitorHandler {
}
