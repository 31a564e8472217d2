package media.effects.sdk.platform.core.effect.download.result;

import app.data.error.ErrorInfo;
import app.effect.sdk.media.core.base.task.BaseResult;
import app.model.ParsedResponse;

/**
 * A panel list read from the cache or the server.
 */
public class TaskResult extends BaseResult {
    private final ParsedResponse response;

    public TaskResult(ParsedResponse response, ErrorInfo error) {
        super(error);
        this.response = response;
    }

    public ParsedResponse getResponse() {
        return response;
    }
}
