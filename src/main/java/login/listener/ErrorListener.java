/*
 * Single callback receiving an integer error code and its message.
 */
package login.listener;

public interface ErrorListener {
    void onError(int errorCode, String errorMsg);
}
