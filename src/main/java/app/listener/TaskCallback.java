/*
 * Task listener with separate signals for start, for success, and for failure with an ErrorInfo.
 */
package app.listener;

import app.data.error.ErrorInfo;

public interface TaskCallback {
    void onSuccess();
    void onError(ErrorInfo info);
    void onStart();
}
