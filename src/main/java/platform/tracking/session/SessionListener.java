package platform.tracking.session;

/**
 * Told when the app's pages go to the background (false) or come back (true).
 */
public interface SessionListener {
    void onStateChanged(boolean foreground);
}
