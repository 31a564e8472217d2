/*
 * Callback for a share: success, or an error code with a message.
 */
package f.g.b.f.e.listener;

public interface ShareCallback {
    void onSuccess();
    void onError(int code, String message);
}
