/*
 * Callback receiving a PendingState through onSort, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.message.state.PendingState;

public interface TemplateCallback {
    void onSort(PendingState state);
    void onError(ErrorInfo info);
}
