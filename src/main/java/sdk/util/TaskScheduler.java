/*
 * Runs PriorityTasks from one shared PriorityBlockingQueue on four daemon threads. schedule only
 * enqueues, so queued tasks wait until start has created the workers.
 */
package sdk.util;

import app.login.PriorityTask;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Runs PriorityTasks on a few worker threads, highest priority first and in enqueue order within
 * one priority (PriorityTask.compareTo).
 */
public class TaskScheduler {

    private static final int WORKERS = 4;

    private final PriorityBlockingQueue<PriorityTask> queue = new PriorityBlockingQueue<>();

    /**
     * Each call adds four more threads that take from the same queue.
     */
    public void start() {
        for (int i = 0; i < WORKERS; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        PriorityTask task;
                        try {
                            task = queue.take();
                        } catch (InterruptedException e) {
                            return;
                        }
                        try {
                            task.run();
                        } catch (RuntimeException e) {
                            Logger.e("TaskScheduler", task.getName() + " failed: " + e);
                        }
                    }
                }
            }, "TaskScheduler-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public void schedule(PriorityTask task) {
        queue.add(task);
    }
}
