package app.loader;

import app.request.data.EffectRequest;
import app.result.ResultWrapper;

/**
 * Turns a LoadRequest into an EffectRequest wrapped in a ResultWrapper.
 */
public interface Loader {
    ResultWrapper<EffectRequest> load(LoadRequest request);
}
