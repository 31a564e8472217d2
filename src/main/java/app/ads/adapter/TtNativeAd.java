/*
 * Adapts an SDK native ad to the app's NativeAd interface. Each getter tolerates a null wrapped ad
 * by returning a default: an empty string for text, null for the icon and dislike dialog, an empty
 * image list and UNKNOWN for the interaction type. Image, icon and dislike values are re-wrapped
 * in app types on every call. View registration routes SDK click and show events through an inner
 * listener that wraps the SDK ad it receives in a new TtNativeAd each time. Unlike the video
 * adapters, nothing here reports events.
 */
package app.ads.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import java.util.ArrayList;
import java.util.List;

import ad.dislike.DislikeDialog;
import ad.download.DownloadListener;
import ad.image.ImageWrapper;
import ad.interaction.InteractionType;
import ad.interaction.NativeAd;

public class TtNativeAd implements NativeAd {


    /**
     * Wrapped SDK ad; every method checks it for null before use.
     */
    private com.bytedance.sdk.openadsdk.TTNativeAd ad;

    /**
     * Package-private, so instances come only from TtAdLoader's native load and from the
     * interaction listener below.
     */
    TtNativeAd(com.bytedance.sdk.openadsdk.TTNativeAd ad) {
        this.ad = ad;
    }


    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislike, final NativeAdInteractionListener listener) {

        // Without an ad no views are registered, so the listener never receives clicks or shows.
        if (ad == null) {
            return;
        }

        // Click and creative views, plus the dislike view, are passed straight to the SDK; only
        // the listener is adapted.
        ad.registerViewForInteraction(container, clickViews, creativeViews, dislike, new TTNativeInteractionListener(listener));
    }

    @Override
    public void setDownloadListener(final DownloadListener listener) {
        // Ignored when either side is null; otherwise each SDK download callback is forwarded
        // unchanged.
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
    public String getDescription() {
        // Empty string rather than null when there is no ad, matching getTitle.
        if (ad == null) {
            return "";
        }
        return ad.getDescription();
    }

    @Override
    public DislikeDialog getDislikeDialog(Activity activity) {
        if (ad == null) {
            return null;
        }

        // A new DislikeDialog wrapper is built on each call around the SDK dialog for this
        // activity.
        return new DislikeDialog(ad.getDislikeDialog(activity));
    }

    @Override
    public ImageWrapper getIcon() {
        if (ad == null) {
            return null;
        }
        return new ImageWrapper(ad.getIcon());
    }

    @Override
    public List<ImageWrapper> getImageList() {

        // Always returns a list, empty when there is no ad or the SDK returns no images; the list
        // is built fresh on each call.
        List<ImageWrapper> list = new ArrayList<>();
        if (ad != null) {
            List<TTImage> images = ad.getImageList();

            if (images != null) {
                for (TTImage img : images) {
                    list.add(new ImageWrapper(img));
                }
            }

        }

        return list;
    }

    @Override
    public InteractionType getInteractionType() {

        if (ad == null) {
            return InteractionType.UNKNOWN;
        }

        // The SDK's interaction type value is mapped to the app enum by InteractionType.fromType.
        return InteractionType.fromType(ad.getInteractionType());
    }

    @Override
    public String getTitle() {
        if (ad == null) {
            return "";
        }
        return ad.getTitle();
    }


    @Override
    public void setActivityForDownloadApp(Activity activity) {
        if (ad == null) {
            return;
        }
        // The SDK uses this activity when the ad starts an app download; there is no effect when
        // there is no ad.
        ad.setActivityForDownloadApp(activity);
    }


    /**
     * Bridges SDK interaction events to the app listener and renames two of them: creative clicks
     * become onAdCreativeClicked and shows become onAdShown.
     */
    private class TTNativeInteractionListener implements com.bytedance.sdk.openadsdk.TTNativeAd.AdInteractionListener {


        private NativeAd.NativeAdInteractionListener listener;

        public TTNativeInteractionListener(NativeAd.NativeAdInteractionListener listener) {
            this.listener = listener;
        }




        @Override
        public void onAdClicked(View view, com.bytedance.sdk.openadsdk.TTNativeAd ttNativeAd) {
            // Each event wraps the SDK ad in a fresh TtNativeAd, so the object the app receives is
            // not the instance it registered.
            listener.onAdClicked(view, new TtNativeAd(ttNativeAd));
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
            listener.onAdCreativeClicked(view, new TtNativeAd(ttNativeAd));
        }

        @Override
        public void onAdShow(TTNativeAd ttNativeAd) {
            listener.onAdShown(new TtNativeAd(ttNativeAd));
        }
    }
}
