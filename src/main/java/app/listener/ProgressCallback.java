/*
 * Single-method listener for progress, given as an int current value and a long total.
 */
package app.listener;

public interface ProgressCallback {
    void onProgress(int current, long total);
}
