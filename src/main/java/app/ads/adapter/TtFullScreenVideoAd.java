/*
 * Adapts an SDK full-screen video ad to the app's FullScreenVideoAdLoader interface. Download and
 * interaction callbacks are relayed one-to-one to the app's listeners, and show and close events
 * are also reported with a null code id, because the wrapper does not keep it. Instances are built
 * only inside this package, by TtAdLoader's load listener, so listeners are registered on an ad
 * that has already loaded before showFullScreenVideoAd is called.
 */
package app.ads.adapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import ad.download.DownloadListener;
import ad.interaction.FullScreenVideoAdLoader;
import login.util.EventReporter;
import app.log.AppLogger;

public class TtFullScreenVideoAd implements FullScreenVideoAdLoader {


    /**
     * The wrapped SDK ad; the listener setters do nothing when it is null.
     */
    private TTFullScreenVideoAd ad;

    TtFullScreenVideoAd(TTFullScreenVideoAd ad) {
        this.ad = ad;
    }


    @Override
    public void setDownloadListener(final DownloadListener listener) {
        // A null listener registers nothing with the SDK.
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
    public void setInteractionListener(final FullScreenVideoInteractionListener listener) {
        // A null ad registers nothing, so none of the events below will be reported.
        if (ad == null) {
            return;
        }

        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                listener.onAdShow();
                // Reported with status 1 once the SDK confirms the ad is on screen, after the app
                // listener has run.
                EventReporter.report("ad_show_callback", null, "full", 1);
            }

            @Override
            public void onAdVideoBarClick() {
                listener.onAdVideoBarClick();
            }

            @Override
            public void onAdClose() {
                listener.onAdClose();
                // Close is reported with -1 because it is a plain step rather than a success or
                // failure result.
                EventReporter.report("ad_close", null, "full", -1);
            }

            @Override
            public void onVideoComplete() {
                listener.onVideoComplete();
            }

            @Override
            public void onSkippedVideo() {
                listener.onSkippedVideo();
            }
        });
    }

    @Override
    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scenesCode) {
        AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "showFullScreenVideoAd()");
        ad.showFullScreenVideoAd(activity, scenes, scenesCode);
        // Reported right after asking the SDK to show; the separate ad_show_callback event comes
        // later, from onAdShow.
        EventReporter.report("ad_show", null, "full", -1);
    }
}
