/*
 * Receives effect download and lookup results on its looper handler. It forwards them either to a
 * single Callback or to typed callbacks registered by key in the host context. loadTags starts the
 * flow: it reports each effect to the Callback as status 21, then queues an
 * EffectDownloadDispatcher carrying this handler. Per-effect results (what 15) go back to the
 * Callback as status 20 or 26, and list results (what 17) through onEffects. The other what values
 * look up filter, group, preset, item, effect and detail callbacks by key. Nothing is delivered
 * while the Callback is null.
 */
package app.message.dispatch;

import android.os.Handler;

import app.effect.sdk.media.core.AppContext;
import app.effect.sdk.media.core.base.LooperHandler;
import app.effect.sdk.media.core.base.task.BaseRequest;
import app.data.error.ErrorInfo;
import app.context.ContextHelper;
import app.listener.DetailCallback;
import app.listener.EffectCallback;
import app.listener.EffectEventCallback;
import app.listener.FilterCallback;
import app.listener.GroupCallback;
import app.listener.ItemCallback;
import app.listener.ItemProgressCallback;
import app.listener.PresetCallback;
import app.model.Effect;
import app.model.TitleSource;
import app.effect.sdk.media.core.feature.request.result.DetailResult;
import app.effect.sdk.media.core.feature.request.result.EffectItemResult;
import media.effects.sdk.platform.core.effect.download.result.EffectRequest;
import app.effect.sdk.media.core.feature.request.result.FilterResult;
import app.effect.sdk.media.core.feature.request.result.GroupResult;
import app.effect.sdk.media.core.feature.request.result.PresetResult;
import media.effects.sdk.platform.core.effect.download.result.TaskListResult;
import app.effect.download.task.EffectDownloadDispatcher;

import java.util.HashMap;
import java.util.List;

// 效果项消息处理器
public class TagDispatcher implements LooperHandler.TaskHandlerCallback {
    private ContextHelper client;
    private AppContext repository;
    private Handler handler;
    /**
     * Single receiver for effect events and list results; it also gates every message type in
     * handleMessage.
     */
    private Callback callback;
    private HashMap<Effect, BaseRequest> pending = new HashMap<>();

    public TagDispatcher(ContextHelper client) {
        this.client = client;
        this.repository = client.getHost();
        this.handler = new LooperHandler(this);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        if (this.callback == null) {
            return;
        }
        if (msg.what == 15) {
            if (msg.obj instanceof EffectRequest) {
                EffectRequest result = (EffectRequest) msg.obj;
                Effect effect = result.getEffect();
                ErrorInfo error = result.getError();
                if (error == null) {
                    // Status 20 marks success and 26 failure. TagList.updateItem uses them to drop
                    // the effect from its list and to call the effect callback's onEffect or
                    // onEffectError.
                    this.callback.onEvent(result.getKey(), effect, 20, null);
                } else {
                    this.callback.onEvent(result.getKey(), effect, 26, error);
                }
                // Drops any pending request for this effect once its result is in, on success and
                // failure alike. Removing an absent key leaves the map unchanged.
                this.pending.remove(effect);

            }
        }
        if (msg.what == 17) {
            if (msg.obj instanceof TaskListResult) {
                TaskListResult result = ((TaskListResult) msg.obj);
                ErrorInfo error = result.getError();
                List<Effect> items = result.getEffects();
                // The error is forwarded as it is, null on success, together with whatever effect
                // list the result carries.
                if (error == null) {
                    this.callback.onEffects(result.getKey(), items, null);
                } else {
                    this.callback.onEffects(result.getKey(), items, error);
                }
            }
        }
        if (msg.what == 23) {
            if (msg.obj instanceof FilterResult) {
                FilterResult result = (FilterResult) msg.obj;
                ErrorInfo error = result.getError();
                // 过滤器效果集回调
                FilterCallback callback = this.repository.getCallbacks()
                        .getFilterCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onFilter(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        // Group callbacks are looked up through the generic getCallback and cast. The key must map
        // to a GroupCallback, or the cast throws ClassCastException. A key with no callback is
        // dropped.
        if (msg.what == 24) {
            if (msg.obj instanceof GroupResult) {
                GroupResult result = (GroupResult) msg.obj;
                ErrorInfo error = result.getError();
                // 组效果集回调
                GroupCallback callback = (GroupCallback) this.repository.getCallbacks()
                        .getCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onGroup(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        // Preset callbacks, like group ones, come from the generic getCallback with a cast, so the
        // object registered for the key must be a PresetCallback.
        if (msg.what == 60) {
            if (msg.obj instanceof PresetResult) {
                PresetResult result = (PresetResult) msg.obj;
                ErrorInfo error = result.getError();
                PresetCallback callback = (PresetCallback) this.repository.getCallbacks()
                        .getCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onExtended(result.getValue());
                    } else {
                        callback.onError(error);
                    }
                }
            }
        }
        if (msg.what == 19) {
            if (msg.obj instanceof EffectItemResult) {
                EffectItemResult result = (EffectItemResult) msg.obj;
                ErrorInfo error = result.getError();
                // 条目效果集回调
                ItemCallback callback = this.repository.getCallbacks()
                        .getItemCallback(result.getKey());
                if (callback != null) {
                    if (error == null) {
                        callback.onItem(result.getItem());
                    } else {
                        // On failure the item is still passed along with the error, through
                        // onItemError rather than onError.
                        callback.onItemError(result.getItem(), result.getError());
                    }
                }
            }
        }
        // Progress for an item. Only callbacks that also implement ItemProgressCallback receive
        // it; other callbacks and a missing callback ignore it, and there is no error branch.
        if (msg.what == 54) {
            if (msg.obj instanceof EffectItemResult) {
                EffectItemResult result = (EffectItemResult) msg.obj;
                // 条目效果集回调
                ItemCallback callback = this.repository.getCallbacks()
                        .getItemCallback(result.getKey());
                if (callback instanceof ItemProgressCallback) {
                    ((ItemProgressCallback) callback).onItemProgress(
                            result.getItem(), result.getProgress(), result.getTotal());
                }
            }
        }
        // Removal notice: the effect callback for the key gets onEffectRemoved, with no error
        // check.
        if (msg.what == 42) {
            if (msg.obj instanceof EffectRequest) {
                EffectRequest result = (EffectRequest) msg.obj;
                // 效果集回调
                EffectCallback callback = this.repository.getCallbacks()
                        .getEffectCallback(result.getKey());
                if (callback != null) {
                    callback.onEffectRemoved(result.getEffect());
                }
            }
        }
        // Progress for an effect, delivered only when the registered EffectCallback is also an
        // EffectEventCallback.
        if (msg.what == 53) {
            if (msg.obj instanceof EffectRequest) {
                EffectRequest result = (EffectRequest) msg.obj;
                // 效果集回调
                EffectCallback callback = this.repository.getCallbacks()
                        .getEffectCallback(result.getKey());
                if (callback instanceof EffectEventCallback) {
                    ((EffectEventCallback) callback)
                            .onEffectProgress(result.getEffect(), result.getProgress(), result.getTotal());
                }
            }
        }
        if (msg.what == 61) {
            if (msg.obj instanceof DetailResult) {
                DetailResult result = (DetailResult) msg.obj;
                ErrorInfo error = result.getError();
                // 详情回调
                DetailCallback callback = (DetailCallback) this.repository.getCallbacks()
                        .getCallback(result.getKey());
                // This branch is the last one, so returning early here has the same effect as
                // skipping the callback.
                if (callback == null) {
                    return;
                }
                if (error == null) {
                    callback.onFilter(result.getValue());
                } else {
                    callback.onError(error);
                }
            }
        }
    }

    /**
     * Must be set before loadTags, which calls the callback directly without a null check.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each effect is reported as status 21 before the task is queued, so a TagList callback adds
     * it to its list first. The EffectDownloadDispatcher then gets the effects, uid, title source
     * and this handler. An empty list still queues the task, with no events sent.
     */
    public void loadTags(List<Effect> effects, String uid, TitleSource titleSource) {
        for (Effect effect : effects) {
            // The key is empty here, since TagList's status 21 branch adds the effect without
            // looking up a keyed callback.
            this.callback.onEvent("", effect, 21, null);
        }
        EffectDownloadDispatcher task = new EffectDownloadDispatcher(
                this.client, effects, uid, this.handler, titleSource);
        this.repository.getTaskQueue()
                .enqueueTask(task);
    }

    // 效果项回调
    public interface Callback {
        /**
         * value is the effect list of a what 17 result; error is null on success.
         */
        void onEffects(String key, List<Effect> value, ErrorInfo error);

        /**
         * what is a status, not a message what: 21 from loadTags, or 20 or 26 from a what 15
         * result.
         */
        void onEvent(String key, Effect value, int what, ErrorInfo error);
    }
}
