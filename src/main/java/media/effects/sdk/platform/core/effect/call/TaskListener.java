package media.effects.sdk.platform.core.effect.call;

import app.data.error.ErrorInfo;

/**
 * Hears how the work of a ResultWrapper goes.
 */
public interface TaskListener<T> {
    void onStart(ResultWrapper<T> wrapper);

    /**
     * @param loaded the percent done
     * @param total  the size in bytes, -1 when unknown
     */
    void onProgress(ResultWrapper<T> wrapper, int loaded, long total);

    void onSuccess(ResultWrapper<T> wrapper, T result);

    void onFailed(ResultWrapper<T> wrapper, ErrorInfo error);

    void onCanceled(ResultWrapper<T> wrapper);
}
