/*
 * Per-item listener: success passes the ItemModel, and failure passes it with an ErrorInfo.
 */
package app.listener;

import app.data.error.ErrorInfo;
import app.model.ItemModel;

public interface ItemCallback {
    void onItem(ItemModel item);
    void onItemError(ItemModel item, ErrorInfo info);
}
