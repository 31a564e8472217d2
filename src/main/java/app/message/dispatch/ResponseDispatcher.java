/*
 * Turns task results posted to its looper handler into callbacks, and posts fetch, download and
 * event tasks to the host's task queue with that same handler. What 14 results go to the single
 * Listener with a status code. What 22, 18, 21, 13 and 25 each look up a typed callback by the
 * result's key in the host's callback registry and call its value or error method. setListener
 * must be called before results arrive: with no listener every message is dropped, including the
 * registry-based ones.
 */
package app.message.dispatch;

import android.os.Handler;

import app.effect.sdk.media.core.AppContext;
import app.effect.sdk.media.core.base.LooperHandler;
import app.data.error.ErrorInfo;
import media.effects.sdk.platform.core.base.task.LooperTask;
import app.context.ContextHelper;
import app.listener.BoolCallback;
import app.listener.EffectResultCallback;
import app.listener.EmptyCallback;
import app.listener.LabelCallback;
import app.listener.LayoutCallback;
import app.model.ParsedResponse;
import app.effect.sdk.media.core.feature.request.result.BoolResult;
import app.effect.sdk.media.core.feature.request.result.EffectResult;
import app.effect.sdk.media.core.feature.request.result.EmptyResult;
import app.effect.sdk.media.core.feature.request.result.ItemResult;
import app.effect.sdk.media.core.feature.request.result.LabelResult;
import media.effects.sdk.platform.core.effect.download.result.TaskResult;
import app.effect.sdk.media.core.feature.request.task.DownloadEffectTask;
import app.effect.sdk.media.core.feature.request.task.EventTask;
import app.effect.download.task.FetchEffectCacheTask;
import app.effect.download.task.FetchExistEffectListTask;

import java.util.Map;

// 效果集消息调度员
public class ResponseDispatcher implements LooperHandler.TaskHandlerCallback {
    private ContextHelper client; // 效果集辅助器
    private AppContext repository; // 应用程序上下文
    private Handler handler; // 处理器
    /**
     * Receives what 14 results, and also gates every other message type in handleMessage.
     */
    private Listener listener;

    public ResponseDispatcher(ContextHelper client) {
        this.client = client;
        this.repository = client.getHost();
        // Passed to every task this class builds, so those tasks hold the same handler this
        // dispatcher receives messages on.
        this.handler = new LooperHandler(this);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        if (this.listener == null) {
            return;
        }
        // The checks are separate ifs rather than else-if, but the what values all differ, so at
        // most one branch runs per message.
        if (msg.what == 14) {
            if (msg.obj instanceof TaskResult) {
                TaskResult result = ((TaskResult) msg.obj);
                ErrorInfo error = result.getError();
                if (error == null) {
                    // The listener gets status 23 on success and 27 on failure. These are status
                    // codes chosen here, not message what values, and TagList.notifyResult
                    // switches on them.
                    this.listener.onEvent(result.getKey(), result.getResponse(), 23, null);
                } else {
                    this.listener.onEvent(result.getKey(), result.getResponse(), 27, error);
                }
            }
        }
        // The layout callback for the key gets the result; a key with no layout callback is
        // dropped.
        if (msg.what == 22) {
            if (msg.obj instanceof ItemResult) {
                ItemResult result = (ItemResult) msg.obj;
                LayoutCallback callback = this.repository.getCallbacks()
                        .getLayoutCallback(result.getKey());
                ErrorInfo error = result.getError();
                if (callback != null) {
                    if (error == null) {
                        callback.onLayout(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        if (msg.what == 18) {
            if (msg.obj instanceof LabelResult) {
                LabelResult result = (LabelResult) msg.obj;
                ErrorInfo error = result.getError();
                // 标签数据回调
                LabelCallback callback = this.repository.getCallbacks()
                        .getLabelCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onLabel(result.getValue());
                    } else {
                        callback.onError(result.getError());
                    }
                }
            }
        }
        if (msg.what == 21) {
            if (msg.obj instanceof EmptyResult) {
                EmptyResult result = (EmptyResult) msg.obj;
                ErrorInfo error = result.getError();
                // 空数据回调
                EmptyCallback callback = this.repository.getCallbacks()
                        .getEmptyCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onEmpty(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        if (msg.what == 13) {
            if (msg.obj instanceof BoolResult) {
                BoolResult result = (BoolResult) msg.obj;
                ErrorInfo error = result.getError();
                BoolCallback callback = this.repository.getCallbacks()
                        .getBoolCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onResult(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        if (msg.what == 25) {
            if (msg.obj instanceof EffectResult) {
                EffectResult result = (EffectResult) msg.obj;
                // EffectResult exposes its error and effect as fields rather than getters. A null
                // error means success, and the effect then goes to onEffect.
                ErrorInfo error = result.error;
                // 效果集回调
                EffectResultCallback callback = this.repository.getCallbacks()
                        .getEffectResultCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onEffect(result.effect);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null makes handleMessage drop everything.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Builds a FetchExistEffectListTask with the key, uid, helper and this dispatcher's handler,
     * enqueues it on the host task queue and returns at once.
     */
    public void postRequest(String key, String uid) {
        LooperTask task = new FetchExistEffectListTask(key, uid, this.client, this.handler);
        this.repository.getTaskQueue()
                .enqueueTask(task);
    }

    /**
     * exist chooses the task: true builds a FetchEffectCacheTask with its last argument fixed to
     * false, and false builds a DownloadEffectTask. Both get the same key, uid and handler and go
     * on the host task queue.
     */
    public void postAction(String key, String uid, boolean exist) {
        LooperTask task;
        if (exist) {
            task = new FetchEffectCacheTask(this.client, key, uid, this.handler, false);
        } else {
            task = new DownloadEffectTask(this.client, key, uid, this.handler);
        }
        this.repository.getTaskQueue()
                .enqueueTask(task);
    }

    /**
     * Mind the argument order: postEvent takes uid before key, while EventTask takes the url third
     * and uid, key, what and extra after the handler.
     */
    public void postEvent(String uid, String key, int what, String url, Map<String, String> extra) {
        LooperTask task = new EventTask(this.client, url, this.handler, uid, key, what, extra);
        this.repository.getTaskQueue()
                .enqueueTask(task);
    }

    // 事件回调
    public interface Listener {
        /**
         * From handleMessage, what is 23 or 27, and error is null exactly when what is 23.
         */
        void onEvent(String key, ParsedResponse value, int what, ErrorInfo error);
    }
}
