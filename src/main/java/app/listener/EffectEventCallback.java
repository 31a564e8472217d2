/*
 * Extends EffectCallback with progress reports carrying an int current count and a long total.
 */
package app.listener;

import app.model.Effect;

public interface EffectEventCallback extends EffectCallback {
    void onEffectProgress(Effect effect, int current, long total);
}
