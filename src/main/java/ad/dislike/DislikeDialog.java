/*
 * Wraps the ad SDK's TTAdDislike so callers can show its dislike dialog and get its cancel and
 * selection events through the local DislikeCallback interface.
 */
package ad.dislike;

import com.bytedance.sdk.openadsdk.TTAdDislike;

public class DislikeDialog {

    private TTAdDislike dislikeAd;

    public DislikeDialog(TTAdDislike dislikeAd) {
        this.dislikeAd = dislikeAd;
    }

    public void showDialog() {
        dislikeAd.showDislikeDialog();
    }

    public void setDislikeCallback(final DislikeCallback callback) {
        // The callback passed in is captured by the SDK listener, and each SDK event is forwarded
        // to it with the same position and label.
        dislikeAd.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSelected(int position, String label) {
                callback.onSelected(position, label);
            }
        });
    }

    public interface DislikeCallback {
        void onCancel();
        void onSelected(int position, String label);
    }

}
