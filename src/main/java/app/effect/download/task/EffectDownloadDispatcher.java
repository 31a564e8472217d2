/*
 * Downloads a list of effects in order on one thread that runs its own message loop, forwarding
 * each effect's messages to the caller and ending with a single batch result. execute prepares the
 * Looper and taskHandler, posts the first effect and blocks in Looper.loop. Each effect is either
 * fetched by an EffectDownloadTask that reports back through taskHandler or, when already in the
 * file cache, reported done at once. handleMessage then posts the next queued effect or sends the
 * batch result and quits the loop, after which execute clears the thread's ThreadLocal values.
 */
package app.effect.download.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.effect.sdk.media.core.AppContext;
import app.effect.sdk.media.core.base.LooperHandler;
import media.effects.sdk.platform.core.base.cache.FileCache;
import app.data.error.ErrorInfo;
import media.effects.sdk.platform.core.base.task.LooperTask;
import app.context.ContextHelper;
import media.effects.sdk.platform.core.effect.download.result.EffectRequest;
import media.effects.sdk.platform.core.effect.download.result.TaskListResult;
import app.model.Effect;
import app.model.TitleSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Runs a batch of effects one at a time on this thread's own Looper. Each message 15 or 42 either
 * starts the next effect or ends the batch with a single message 17.
 */
public class EffectDownloadDispatcher extends LooperTask
        implements LooperHandler.TaskHandlerCallback {
    private ContextHelper appComponent;
    private AppContext appContext;
    /**
     * Effects that ended with message 15 and no error, in the order they finished; sent in every
     * batch result, including one that carries an error.
     */
    private List<Effect> completedTasks;
    /**
     * A copy of the input list in its given order; ArrayDeque rejects null elements, so a null
     * effect makes the constructor throw.
     */
    private Queue<Effect> pendingTasks;
    /**
     * Created in execute on the dispatcher's own Looper, with this object as its callback, and
     * handed to every EffectDownloadTask so their messages come back to handleMessage on this
     * thread; null before execute runs.
     */
    private Handler taskHandler;
    private FileCache fileCache;
    private TitleSource callback;
    /**
     * Shared by all instances and set only after a lookup succeeds, so a failed lookup is tried
     * again on the next call.
     */
    private static Field threadLocalsField;

    public EffectDownloadDispatcher(ContextHelper context, List<Effect> effects, String name,
                                    Handler handler, TitleSource callback) {
        super(handler, name, "NETWORK");

        this.appComponent = context;
        this.appContext = context.getHost();
        this.fileCache = appComponent.getHost().getFileCache();

        this.pendingTasks = new ArrayDeque<>(effects);
        this.completedTasks = new ArrayList<>();

        this.callback = callback;
    }

    // Drops the thread's ThreadLocal values via reflection.
    private void clearThreadLocals(Thread thread) {
        try {
            Field threadLocalsField = null;
            if (null != EffectDownloadDispatcher.threadLocalsField) {
                threadLocalsField = EffectDownloadDispatcher.threadLocalsField;
            } else {
                String fieldName;
                // The field name looked up depends on API level: threadLocals from N on,
                // localValues below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fieldName = "threadLocals";
                } else {
                    fieldName = "localValues";
                }

                threadLocalsField = Thread.class.getDeclaredField(fieldName);
                EffectDownloadDispatcher.threadLocalsField = threadLocalsField;
            }

            threadLocalsField.setAccessible(true);
            // Nulling the map drops every ThreadLocal entry of the thread, including the Looper
            // stored by Looper.prepare; any exception is only printed and the thread is left as it
            // was.
            threadLocalsField.set(thread, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadEffect(Effect effect) {
        // Defaults are applied only when either path is empty, and then both are replaced: with
        // effect dir d and file name f they become d/f.zip and d/f.
        if (TextUtils.isEmpty(effect.getZipPath())
                || TextUtils.isEmpty(effect.getUnzipPath())) {
            effect.setZipPath(appContext.getEffectDir() + File.separator + effect.getFileName() + ".zip");
            effect.setUnzipPath(appContext.getEffectDir() + File.separator + effect.getFileName());
        }

        // An effect whose file name is already in the file cache is not downloaded; it is reported
        // finished with no error through taskHandler, so handleMessage counts it as completed just
        // like a download.
        if (!fileCache.contains(effect.getFileName())) {
            try {
                EffectDownloadTask task = new EffectDownloadTask(effect, appComponent, taskName,
                        taskHandler, callback);
                // Runs on this thread inside the posted Runnable; the task's outcome arrives later
                // as messages on taskHandler.
                task.execute();
            } catch (RuntimeException e) {
                throw e;
            }
        } else {
            EffectRequest request = new EffectRequest(effect, null);
            Message message = taskHandler.obtainMessage(15);
            message.obj = request;
            message.sendToTarget();
        }
    }

    @Override
    public void execute() {
        Looper.prepare();
        Looper looper = Looper.myLooper();
        try {
            taskHandler = new LooperHandler(looper, this);
            Effect task = pendingTasks.poll();
            // With an empty list the loop never starts; the empty batch ends at once.
            if (task != null) {
                enqueueTask(task);
                // Blocks until handleMessage quits the loop; a Throwable escaping a posted
                // download is printed, and the batch then ends without any message 17.
                Looper.loop();
            } else {
                sendMessage(17, new TaskListResult(completedTasks, null));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, the empty batch included, so the Looper prepared above is quit
            // before the thread's locals are cleared.
            looper.quit();
            clearThreadLocals(Thread.currentThread());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Progress (53), cancel (42) and the end of each effect (15) go on to the caller.
        if (msg.what == 53 || msg.what == 42 || msg.what == 15) {
            sendMessage(msg.what, msg.obj);
        }
        if (msg.what == 15 || msg.what == 42) {
            EffectRequest request = (EffectRequest) msg.obj;
            Effect task = request.getEffect();
            ErrorInfo error = request.getError();
            // Any error stops the batch: the result carries the effects completed so far, and
            // effects still queued are never started. For A, B, C where A is cached and B fails,
            // completed is [A] and C is never tried.
            if (error != null) {
                sendMessage(17, new TaskListResult(completedTasks, error));
            } else {
                // A canceled effect (42) is left out of the batch; the next one goes on.
                if (msg.what == 15) {
                    completedTasks.add(task);
                }
                if (!pendingTasks.isEmpty()) {
                    Effect newTask = pendingTasks.poll();
                    enqueueTask(newTask);
                    // Returning skips the quit below, so the loop keeps running for the next
                    // effect.
                    return;
                } else {
                    sendMessage(17, new TaskListResult(completedTasks, null));
                }
            }
            // Reached after either batch result; ending Looper.loop lets execute run its finally
            // block.
            Looper.myLooper().quit();
        }
    }


    /**
     * Posting instead of calling directly starts each download on a later turn of the loop, after
     * the current handleMessage has returned.
     */
    void enqueueTask(final Effect effect) {
        taskHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadEffect(effect);
            }
        });
    }
}
