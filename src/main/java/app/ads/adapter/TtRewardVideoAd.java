/*
 * Adapts an SDK reward video ad to the app's RewardVideoAdLoader interface. Download and
 * interaction callbacks pass straight through to the app's listeners. Show, close and video error
 * are also reported with a null code id, and the reward check is forwarded as given. Instances
 * come only from TtAdLoader's reward listener in this package. The interaction listener is meant
 * to be set before showRewardVideoAd so that show and close events are caught.
 */
package app.ads.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import ad.download.DownloadListener;
import ad.interaction.RewardVideoAdLoader;
import login.util.EventReporter;
import app.log.AppLogger;

public class TtRewardVideoAd implements RewardVideoAdLoader {


    /**
     * Wrapped SDK ad, passed in once at construction.
     */
    private TTRewardVideoAd ad;


    TtRewardVideoAd(TTRewardVideoAd ad) {
        this.ad = ad;
    }


    @Override
    public void setDownloadListener(final DownloadListener listener) {
        // Does nothing unless both the ad and the listener are non-null; each download callback is
        // forwarded unchanged.
        if (ad != null && listener != null) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    listener.onIdle();
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    listener.onDownloadActive(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    listener.onDownloadPaused(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    listener.onDownloadFailed(totalBytes, currBytes, fileName, appName);
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    listener.onDownloadFinished(totalBytes, fileName, appName);
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    listener.onInstalled(fileName, appName);
                }
            });
        }

    }


    @Override
    public void setInteractionListener(final RewardVideoInteractionListener listener) {
        ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                listener.onAdShow();
                // A successful show is reported with status 1; onVideoError below reports the same
                // event with status 0.
                EventReporter.report("ad_show_callback", null, "reward", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
                // Close is reported with -1, a plain step with no success or failure.
                EventReporter.report("ad_close", null, "reward", -1);
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                listener.onVideoError();
                // Playback failure is reported as a failed ad_show_callback, after the app
                // listener has run.
                EventReporter.report("ad_show_callback", null, "reward", 0);
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                // The verification result, amount and name are forwarded exactly as the SDK gives
                // them, with no event reported.
                listener.onRewardVerify(rewardVerify, rewardAmount, rewardName);
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
    }

    @Override
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesCode) {
        AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "showRewardVideoAd()");
        ad.showRewardVideoAd(activity, scenes, scenesCode);
        // Reported after the show request; the status of that request comes later through onAdShow
        // or onVideoError.
        EventReporter.report("ad_show", null, "reward", -1);
    }
}
