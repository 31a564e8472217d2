/*
 * Callback receiving a LayoutModel on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.LayoutModel;

public interface LayoutCallback {
    void onLayout(LayoutModel model);
    void onError(ErrorInfo info);
}
