/*
 * Callback for a verification's outcome: an error code, or a result.
 */
package app.verify;

public interface VerifyListener {

    void onError(int errCode);

    void onResult(int code, String message, String data);
}
