/*
 * Receives the outcome of a one-key login: a response on success, or an error code and message on
 * failure.
 */
package sytarex.ui.callback;

/**
 * 一键登录的回调
 */
public interface SytaRexCallback {
    void onSuccess(g.a.a.b.a.g.b_2 response);

    void onFail(String code, String msg);
}
