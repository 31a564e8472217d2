/*
 * Callback for a real-name check that gets either the real-name and adult flags, or an error code
 * with a message.
 */
package f.g.b.f.d.listener;

public interface RealNameListener {
    void onResult(boolean isRealName, boolean isAdult);
    void onError(int code,String message);
}
