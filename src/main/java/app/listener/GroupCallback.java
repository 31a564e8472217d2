/*
 * Callback receiving an ItemGroup on success, or an ErrorInfo on failure.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.ItemGroup;

public interface GroupCallback {
    void onGroup(ItemGroup group);
    void onError(ErrorInfo info);
}
