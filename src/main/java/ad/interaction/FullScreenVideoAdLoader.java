/*
 * Declares the contract for a loaded full-screen video ad. Callers can attach download and
 * interaction listeners and show the ad in an Activity with a scene and a description; the nested
 * listener receives show, bar-click, close, completion and skip events.
 */
package ad.interaction;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;

import ad.download.DownloadListener;

public interface FullScreenVideoAdLoader {

    void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneDescription);

    void setDownloadListener(DownloadListener listener);

    void setInteractionListener(FullScreenVideoInteractionListener listener);

    interface FullScreenVideoInteractionListener {

        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();

    }

}
