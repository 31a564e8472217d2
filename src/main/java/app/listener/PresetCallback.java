/*
 * Callback receiving an ExtendedModel on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.ExtendedModel;

public interface PresetCallback {
    void onExtended(ExtendedModel model);
    void onError(ErrorInfo info);
}
