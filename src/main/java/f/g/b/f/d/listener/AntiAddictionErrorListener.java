/*
 * Callback that receives an AntiAddictionErrorMessages instance when an anti-addiction error is
 * reported.
 */
package f.g.b.f.d.listener;

import f.g.b.f.d.errors.AntiAddictionErrorMessages;

public interface AntiAddictionErrorListener {
    void onError(AntiAddictionErrorMessages errorMessages);
}
