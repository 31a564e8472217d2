/*
 * Routes result messages from its looper handler to per-key callbacks in the host context. What 40
 * carries a names-list result and what 41 a template result. For each, the key stored in the
 * result selects the callback from the host's callback registry. A missing callback drops the
 * result, and a payload of the wrong type is ignored. Any other what value only logs an error.
 */
package app.message.dispatch;

import app.effect.sdk.media.core.AppContext;
import app.effect.sdk.media.core.base.LooperHandler;
import effect.platform.file.DebugLog;
import app.context.ContextHelper;
import app.listener.NameListCallback;
import app.listener.TemplateCallback;
import app.effect.sdk.media.core.feature.request.result.NamesResult;
import app.effect.sdk.media.core.feature.request.result.TitleResult;

public class FavoriteDispatcher implements LooperHandler.TaskHandlerCallback {
    private ContextHelper client;
    private AppContext repository;

    public FavoriteDispatcher(ContextHelper client) {
        this.client = client;
        this.repository = client.getHost();
        new LooperHandler(this);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 40:
                if (msg.obj instanceof NamesResult) {
                    NamesResult result = (NamesResult) msg.obj;
                    // Callbacks stay registered after delivery here, unlike TagRepository, which
                    // removes them once they have run.
                    NameListCallback callback = this.repository.getCallbacks()
                            .getNameListCallback(result.getKey());
                    if (callback != null) {
                        if (result.isSuccess()) {
                            callback.onNames(result.getNames());
                        } else {
                            callback.onError(result.getError());
                        }
                    }
                }
                break;
            case 41:
                if (msg.obj instanceof TitleResult) {
                    TitleResult result = (TitleResult) msg.obj;
                    // 模板回调
                    TemplateCallback callback = this.repository.getCallbacks()
                            .getTemplateCallback(result.getKey());
                    if (callback != null) {
                        // Unlike case 40, which asks the result for isSuccess, success here means
                        // getError returns null, and the value then goes to onSort.
                        if (result.getError() == null) {
                            callback.onSort(result.getValue());
                        } else {
                            callback.onError(result.getError());
                        }
                    }
                }
                break;
            default:
                DebugLog.logError("FavoriteRepository", "未知错误");
                break;
        }
    }
}
