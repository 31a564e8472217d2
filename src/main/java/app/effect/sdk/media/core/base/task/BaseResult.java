package app.effect.sdk.media.core.base.task;

import app.data.error.ErrorInfo;

/**
 * The result a task sends back. Its key is the name of the task that sent it, under which the
 * caller registered its callbacks (LooperTask.sendMessage sets it).
 */
public class BaseResult {
    private final ErrorInfo error;
    private String key;

    public BaseResult(ErrorInfo error) {
        this.error = error;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ErrorInfo getError() {
        return error;
    }
}
