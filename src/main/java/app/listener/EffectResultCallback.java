/*
 * Callback receiving a single Effect on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.Effect;

public interface EffectResultCallback {
    void onEffect(Effect effect);
    void onError(ErrorInfo info);
}
