package app.loader;

import media.effects.sdk.platform.core.effect.call.ResultWrapper;
import media.effects.sdk.platform.core.effect.download.result.EffectRequest;
import media.effects.sdk.platform.core.effect.request.DownloadRequest;

/**
 * Turns a DownloadRequest into an EffectRequest wrapped in a ResultWrapper.
 */
public interface Loader {
    ResultWrapper<EffectRequest> load(DownloadRequest request);
}
