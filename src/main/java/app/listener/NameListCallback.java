/*
 * Callback receiving a list of name strings, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;

import java.util.List;

public interface NameListCallback {
    void onNames(List<String> names);
    void onError(ErrorInfo info);
}
