/*
 * Callback receiving a LabelModel on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.LabelModel;

public interface LabelCallback {
    void onLabel(LabelModel model);
    void onError(ErrorInfo info);
}
