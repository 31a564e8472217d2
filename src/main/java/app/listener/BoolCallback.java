/*
 * Callback receiving either a boolean result or an ErrorInfo describing a failure.
 */
package app.listener;

import app.data.error.ErrorInfo;

public interface BoolCallback {
    void onResult(boolean result);
    void onError(ErrorInfo info);
}
