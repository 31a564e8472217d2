/*
 * Adds item progress reports, with an int percent and a long time taken.
 */
package app.listener;

import app.model.ItemModel;

public interface ItemProgressCallback extends ItemCallback {
    void onItemProgress(ItemModel item, int percent, long timeTaken);
}
