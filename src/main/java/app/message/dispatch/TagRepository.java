/*
 * Handles tag results from its looper handler and keeps a merged map of tags. What 51 runs, then
 * unregisters, the void callback for the result's key. What 52 merges the result's tags into the
 * map on success and reports onStart, then onSuccess or onError, to the task callback before
 * unregistering it. Both cases do nothing when the helper is null, and other what values are only
 * logged.
 */
package app.message.dispatch;

import app.effect.sdk.media.core.base.LooperHandler;
import effect.platform.file.DebugLog;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.context.ContextHelper;
import app.listener.TaskCallback;
import app.listener.VoidCallback;
import app.effect.sdk.media.core.feature.request.result.TagRemoveRequest;
import app.effect.sdk.media.core.feature.request.result.TagsResult;

import java.util.HashMap;

public class TagRepository implements LooperHandler.TaskHandlerCallback {
    private ContextHelper client;
    /**
     * Created on the first what 52 message, so it stays null until then; later results overwrite
     * entries with the same key.
     */
    private HashMap<String, String> tags;

    public TagRepository(ContextHelper client) {
        this.client = client;
        new LooperHandler(this);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 51:
                if (msg.obj instanceof TagRemoveRequest) {
                    BaseResult result = (TagRemoveRequest) msg.obj;
                    if (this.client == null) {
                        return;
                    }
                    // 获取无参回调
                    VoidCallback callback = this.client.getHost()
                            .getCallbacks()
                            .getVoidCallback(result.getKey());
                    // 回调
                    if (callback != null) {
                        // The callback is unregistered even when none was found, so a registration
                        // fires at most once. If execute throws, the removal below is skipped.
                        callback.execute();
                    }
                    // 移除无参回调
                    this.client.getHost()
                            .getCallbacks()
                            .removeVoidCallback(result.getKey());
                }
                break;
            case 52:
                if (msg.obj instanceof TagsResult) {
                    TagsResult result = (TagsResult) msg.obj;
                    if (this.client == null) {
                        return;
                    }
                    // 任务回调
                    TaskCallback callback = this.client.getHost()
                            .getCallbacks()
                            .getTaskCallback(result.getKey());
                    if (this.tags == null) {
                        this.tags = new HashMap<>();
                    }
                    // onStart runs before onSuccess or onError, on both paths.
                    if (callback != null) {
                        callback.onStart();
                    }
                    if (result.getError() == null) {
                        // Only a successful result changes the map; a failed one leaves earlier
                        // tags in place.
                        this.tags.putAll(result.getTags());
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(result.getError());
                        }
                    }
                    // 移除任务回调
                    this.client.getHost()
                            .getCallbacks()
                            .removeTaskCallback(result.getKey());
                }
                break;
            default:
                DebugLog.logError("UpdateTagRepository", "未知错误");
                break;
        }
    }
}
