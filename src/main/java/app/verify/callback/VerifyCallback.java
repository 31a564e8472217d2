/*
 * Reports whether an operation succeeded or failed with an integer code.
 */
package app.verify.callback;

public interface VerifyCallback {
    void onSuccess();
    void onError(int code);
}
