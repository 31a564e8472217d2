/*
 * Keeps a list of effects and forwards final results to callbacks registered by key in the host
 * context. As a TagDispatcher.Callback it adds an effect on status 21, removes it on 20, 22 or 26,
 * and removes whole lists in onEffects. As a ResponseDispatcher.Listener it maps status 23 and 27
 * to a response callback's onResponse or onError. Every change to the list is made while holding
 * the list's own lock.
 */
package app.message.dispatch;

import app.effect.sdk.media.core.AppContext;
import app.data.error.ErrorInfo;
import app.listener.EffectCallback;
import app.listener.ListCallback;
import app.listener.ResponseCallback;
import app.model.Effect;
import app.model.ParsedResponse;

import java.util.ArrayList;
import java.util.List;

// 效果项列表：TagDispatcher 与 ResponseDispatcher 的结果经它交给按 key 注册的回调
public class TagList implements TagDispatcher.Callback, ResponseDispatcher.Listener {
    private AppContext repository;
    private final List<Effect> items = new ArrayList<>();

    public TagList(AppContext repository) {
        this.repository = repository;
    }

    /**
     * Returns the live list, not a copy; iterating it while dispatch updates run needs the same
     * lock on the list.
     */
    public List<Effect> getItems() {
        return items;
    }

    public void updateItem(String uid, Effect effect, int what, ErrorInfo error) {
        switch (what) {
            case 21: {
                synchronized (this.items) {
                    // Duplicates are allowed, so an effect reported twice appears twice, and one
                    // later remove drops only one entry.
                    this.items.add(effect);
                }
                break;
            }
            case 22: {
                synchronized (this.items) {
                    this.items.remove(effect);
                }
                break;
            }
            // Removal happens before onEffect, so the callback sees the list without the effect.
            // Case 26 calls onEffectError first and removes afterwards.
            case 20: {
                synchronized (this.items) {
                    this.items.remove(effect);
                }
                // 效果集回调
                EffectCallback effectCallback = this.repository.getCallbacks()
                        .getEffectCallback(uid);
                if (effectCallback != null) {
                    effectCallback.onEffect(effect);
                }
                break;
            }
            case 26: {
                // 效果集回调
                EffectCallback effectCallback = this.repository.getCallbacks()
                        .getEffectCallback(uid);
                if (effectCallback != null) {
                    effectCallback.onEffectError(effect, error);
                }
                synchronized (this.items) {
                    this.items.remove(effect);
                }
            }
        }
    }

    public void notifyResult(String uid, ParsedResponse response, int what, ErrorInfo error) {
        switch (what) {
            case 23: {
                // 效果集回调
                ResponseCallback callback = this.repository.getCallbacks()
                        .getResponseCallback(uid);
                if (callback != null) {
                    callback.onResponse(response);
                }
                break;
            }
            case 27: {
                ResponseCallback callback =
                        this.repository.getCallbacks().getResponseCallback(uid);
                if (callback != null) {
                    callback.onError(error);
                }
                break;
            }
        }
    }

    /**
     * The two onEvent overloads, told apart by their Effect or ParsedResponse parameter, serve the
     * two dispatcher interfaces.
     */
    @Override
    public void onEvent(String key, Effect value, int what, ErrorInfo error) {
        updateItem(key, value, what, error);
    }

    @Override
    public void onEffects(String key, List<Effect> value, ErrorInfo error) {
        removeItems(key, value, error);
    }

    @Override
    public void onEvent(String key, ParsedResponse value, int what, ErrorInfo error) {
        notifyResult(key, value, what, error);
    }

    // 移除效果条目
    public void removeItems(String uid, List<Effect> value, ErrorInfo error) {
        synchronized (this.items) {
            // removeAll drops every occurrence of each listed effect, on success and failure
            // alike, before the list callback is told.
            this.items.removeAll(value);
        }
        // 效果集列表回调
        ListCallback callback = this.repository.getCallbacks()
                .getListCallback(uid);
        if (callback != null) {
            if (error == null) {
                callback.onEffects(value);
            } else {
                callback.onError(error);
            }
        }
    }
}
