package media.effects.sdk.platform.core.base.task;

import android.os.Handler;

import app.effect.sdk.media.core.base.task.BaseResult;

/**
 * One piece of work of the effect platform, run by the TaskQueue on a worker thread. It answers
 * through the handler given at construction.
 */
public abstract class LooperTask {
    private final Handler handler;
    protected String taskName;

    /**
     * @param name the key the results carry
     * @param type the kind of work, e.g. "NETWORK"
     */
    public LooperTask(Handler handler, String name, String type) {
        this(handler, name);
    }

    public LooperTask(Handler handler, String name) {
        this.handler = handler;
        this.taskName = name;
    }

    public abstract void execute();

    /**
     * Sends what and obj to the handler; a result is given this task's name as its key.
     */
    protected void sendMessage(int what, Object obj) {
        if (obj instanceof BaseResult) {
            ((BaseResult) obj).setKey(taskName);
        }
        handler.obtainMessage(what, obj).sendToTarget();
    }
}
