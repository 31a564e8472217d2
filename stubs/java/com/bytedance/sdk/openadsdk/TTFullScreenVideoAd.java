package com.bytedance.sdk.openadsdk;

import android.app.Activity;

/** Stand-in for the Pangle ad SDK's loaded full-screen video ad. */
public interface TTFullScreenVideoAd {
    void setDownloadListener(TTAppDownloadListener listener);

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneDescription);

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
