/*
 * Declares the contract for a loaded rewarded video ad. It has the same show and listener methods
 * as the full-screen loader, but its listener also receives video errors and the reward
 * verification result: whether the reward was verified, plus its amount and name.
 */
package ad.interaction;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;

import ad.download.DownloadListener;

public interface RewardVideoAdLoader {

    void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneDescription);

    void setDownloadListener(DownloadListener listener);

    void setInteractionListener(RewardVideoInteractionListener listener);

    interface RewardVideoInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

}
