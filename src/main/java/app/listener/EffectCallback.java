/*
 * Listener told when an effect arrives, is removed, or fails with an ErrorInfo.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.Effect;

public interface EffectCallback {
    void onEffect(Effect effect);
    void onEffectRemoved(Effect effect);
    void onEffectError(Effect effect, ErrorInfo info);
}
