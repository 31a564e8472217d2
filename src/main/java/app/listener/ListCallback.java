/*
 * Callback receiving a list of effects, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.Effect;

import java.util.List;

public interface ListCallback {
    void onEffects(List<Effect> effects);
    void onError(ErrorInfo info);
}
