package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's "not interested" dialog of a native ad. */
public interface TTAdDislike {
    void showDislikeDialog();

    void setDislikeInteractionCallback(DislikeInteractionCallback callback);

    interface DislikeInteractionCallback {
        void onCancel();

        void onSelected(int position, String value);
    }
}
