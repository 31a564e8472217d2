package app.effect.sdk.media.core.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler that hands each message to its callback.
 */
public class LooperHandler extends Handler {
    private final TaskHandlerCallback callback;

    /**
     * On the current thread's Looper, or on the main Looper when the thread has none.
     */
    public LooperHandler(TaskHandlerCallback callback) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), callback);
    }

    public LooperHandler(Looper looper, TaskHandlerCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }

    public interface TaskHandlerCallback {
        void handleMessage(Message msg);
    }
}
