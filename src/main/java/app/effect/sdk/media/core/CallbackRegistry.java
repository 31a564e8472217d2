/*
 * Keeps a list of callbacks for each task key, of mixed kinds, in the order they were put. Each
 * typed getter scans that list and returns the first entry that is an instance of the asked
 * interface, so one key can serve a task that answers with several kinds of message. A callback
 * that implements two of these interfaces is found by both getters. Only the void and task kinds
 * can be removed, one entry per call. The lists are copy-on-write inside a concurrent map, so a
 * lookup can iterate while another thread registers.
 */
package app.effect.sdk.media.core;

import app.listener.BoolCallback;
import app.listener.EffectCallback;
import app.listener.EffectResultCallback;
import app.listener.EmptyCallback;
import app.listener.FilterCallback;
import app.listener.ItemCallback;
import app.listener.LabelCallback;
import app.listener.LayoutCallback;
import app.listener.ListCallback;
import app.listener.NameListCallback;
import app.listener.ResponseCallback;
import app.listener.TaskCallback;
import app.listener.TemplateCallback;
import app.listener.VoidCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The callbacks of the effect platform, by key (the name of the task whose results they hear).
 * One key may hold callbacks of several kinds; each getter gives the first of its kind, or null.
 */
public class CallbackRegistry {
    /**
     * Key to the callbacks registered under it, oldest first; a key's entry stays in the map even
     * after its list is emptied.
     */
    private final Map<String, List<Object>> callbacks = new ConcurrentHashMap<>();

    /**
     * Creates the key's list on first use and appends; putting the same callback twice stores it
     * twice, and getters still return the earlier one.
     */
    public void put(String key, Object callback) {
        List<Object> list = callbacks.get(key);
        if (list == null) {
            callbacks.put(key, list = new CopyOnWriteArrayList<>());
        }
        list.add(callback);
    }

    /**
     * The first callback under key, of any kind.
     */
    public Object getCallback(String key) {
        return get(key, Object.class);
    }

    /**
     * A null key returns null without a map lookup, because ConcurrentHashMap rejects null keys.
     * Matching uses isInstance, so with Object.class the first entry of any kind wins.
     */
    private <T> T get(String key, Class<T> type) {
        List<Object> list = key == null ? null : callbacks.get(key);
        if (list != null) {
            for (Object callback : list) {
                if (type.isInstance(callback)) {
                    return type.cast(callback);
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first callback of that kind, the same one get returns; later ones of that
     * kind and callbacks of other kinds stay registered.
     */
    private void remove(String key, Class<?> type) {
        List<Object> list = callbacks.get(key);
        if (list != null) {
            list.remove(get(key, type));
        }
    }

    public NameListCallback getNameListCallback(String key) {
        return get(key, NameListCallback.class);
    }

    public TemplateCallback getTemplateCallback(String key) {
        return get(key, TemplateCallback.class);
    }

    public LayoutCallback getLayoutCallback(String key) {
        return get(key, LayoutCallback.class);
    }

    public LabelCallback getLabelCallback(String key) {
        return get(key, LabelCallback.class);
    }

    public EmptyCallback getEmptyCallback(String key) {
        return get(key, EmptyCallback.class);
    }

    public BoolCallback getBoolCallback(String key) {
        return get(key, BoolCallback.class);
    }

    public EffectResultCallback getEffectResultCallback(String key) {
        return get(key, EffectResultCallback.class);
    }

    public FilterCallback getFilterCallback(String key) {
        return get(key, FilterCallback.class);
    }

    public ItemCallback getItemCallback(String key) {
        return get(key, ItemCallback.class);
    }

    public EffectCallback getEffectCallback(String key) {
        return get(key, EffectCallback.class);
    }

    public ResponseCallback getResponseCallback(String key) {
        return get(key, ResponseCallback.class);
    }

    public ListCallback getListCallback(String key) {
        return get(key, ListCallback.class);
    }

    public VoidCallback getVoidCallback(String key) {
        return get(key, VoidCallback.class);
    }

    public TaskCallback getTaskCallback(String key) {
        return get(key, TaskCallback.class);
    }

    public void removeVoidCallback(String key) {
        remove(key, VoidCallback.class);
    }

    public void removeTaskCallback(String key) {
        remove(key, TaskCallback.class);
    }
}
