package media.effects.sdk.platform.core.base.task;

/**
 * Runs each task on a new worker thread, which has no Looper yet (a task may prepare one there).
 */
public class TaskQueue {
    public void enqueueTask(LooperTask task) {
        new Thread(task::execute, "effect-" + task.taskName).start();
    }
}
