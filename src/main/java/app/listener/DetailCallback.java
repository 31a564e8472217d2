/*
 * Callback receiving an IdleState model on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.message.state.IdleState;

public interface DetailCallback {
    void onFilter(IdleState model);
    void onError(ErrorInfo info);
}
