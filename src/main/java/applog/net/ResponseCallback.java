/*
 * Receives an asynchronous call's outcome: the success body text or an ApiException failure.
 */
package applog.net;

public interface ResponseCallback {
    void onSuccess(String result);

    void onFailure(ApiException apiException);
}
