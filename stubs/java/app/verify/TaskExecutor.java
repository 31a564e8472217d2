package app.verify;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for the slider captcha SDK's worker: one background (daemon) thread, started once. */
class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private ExecutorService executor;

    static TaskExecutor getInstance() {
        return instance;
    }

    synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(task -> {
                Thread thread = new Thread(task, "verify-worker");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
