package media.effects.sdk.platform.core.effect.call;

import app.data.error.ErrorInfo;

/**
 * A piece of work (a download) that start() runs on the calling thread, telling its listener of
 * the start, the progress and the result. A failure is error 10002 with the cause's text.
 */
public abstract class ResultWrapper<T> {
    private TaskListener<T> listener;

    public void setListener(TaskListener<T> listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onStart(this);
        T result;
        try {
            result = run();
        } catch (Exception e) {
            listener.onFailed(this, new ErrorInfo(10002, String.valueOf(e.getMessage())));
            return;
        }
        listener.onSuccess(this, result);
    }

    protected abstract T run() throws Exception;

    protected void progress(int loaded, long total) {
        listener.onProgress(this, loaded, total);
    }
}
