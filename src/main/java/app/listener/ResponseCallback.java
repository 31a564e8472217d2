/*
 * Callback receiving the ParsedResponse built by CategoryParser, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.ParsedResponse;

public interface ResponseCallback {
    void onResponse(ParsedResponse response);
    void onError(ErrorInfo info);
}
