/*
 * Callback receiving a memberless EmptyModel on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.EmptyModel;

public interface EmptyCallback {
    void onEmpty(EmptyModel model);
    void onError(ErrorInfo info);
}
