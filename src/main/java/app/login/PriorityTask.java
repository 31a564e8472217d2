/*
 * Runnable that a shared static TaskScheduler runs in priority order, with earlier enqueue first
 * among equal priorities. The scheduler is started lazily by the first enqueue from any instance,
 * and each instance can be enqueued only once. Subclasses override run() with their work.
 */
package app.login;

import sdk.util.StringUtils;
import sdk.util.TaskScheduler;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PriorityTask implements Runnable, Comparable<PriorityTask> {

    private final Priority priority;
    private final String name;
    private int sequenceNumber;

    private final AtomicBoolean queued;
    private final AtomicBoolean finished;

    protected PriorityTask() {
        this(null, Priority.NORMAL);
    }

    protected PriorityTask(String taskName, Priority priority) {
        this.queued = new AtomicBoolean(false);
        this.finished = new AtomicBoolean(false);
        this.priority = priority;
        // When StringUtils.isEmpty reports the name empty, as with the null passed by the no-arg
        // constructor, the concrete subclass's simple name is used.
        this.name = StringUtils.isEmpty(taskName) ? this.getClass().getSimpleName() : taskName;
    }

    private Priority getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityTask another) {
        Priority p1 = this.getPriority();
        Priority p2 = another.getPriority();
        p1 = p1 == null ? Priority.NORMAL : p1;
        p2 = p2 == null ? Priority.NORMAL : p2;
        // Higher ordinal sorts first: this HIGH (2) against NORMAL (1) gives 1 - 2 = -1. Equal
        // priorities fall back to sequence numbers, so a task enqueued as 3 precedes one enqueued
        // as 5.
        return p1 == p2 ? (sequenceNumber - another.sequenceNumber) : (p2.ordinal() - p1.ordinal());

    }

    public String getName() {
        return this.name;
    }

    public boolean isRepeatable() {
        return false;
    }

    public boolean isCancellable() {
        return false;
    }

    public boolean isFinished() {
        return finished.get();
    }

    public final void enqueue() {
        if (queued.compareAndSet(false, true)) {
            // Set before schedule() so compareTo sees the final number once the task is queued.
            sequenceNumber = sequenceCounter.incrementAndGet();

            // compareAndSet lets only one thread start the scheduler even when several enqueue at
            // once.
            if (schedulerStarted.compareAndSet(false, true)) {
                scheduler.start();
            }

            scheduler.schedule(this);
        }
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE,
    }

    private static TaskScheduler scheduler = new TaskScheduler();
    private static AtomicBoolean schedulerStarted = new AtomicBoolean(false);
    private static AtomicInteger sequenceCounter = new AtomicInteger();

    @Override
    public void run() {
    }
}
