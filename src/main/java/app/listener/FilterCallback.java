/*
 * Callback receiving an IdleState model through onFilter, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.message.state.IdleState;

public interface FilterCallback {
    void onFilter(IdleState model);
    void onError(ErrorInfo info);
}
