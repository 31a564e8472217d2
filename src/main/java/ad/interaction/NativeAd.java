/*
 * Describes a native ad whose creative data (icon, title, description, image list and interaction
 * type) the app renders itself. The app then passes its views to registerViewForInteraction, so
 * shows and clicks are reported through NativeAdInteractionListener, and it can fetch a
 * DislikeDialog and attach a download listener.
 */
package ad.interaction;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ad.dislike.DislikeDialog;
import ad.download.DownloadListener;
import ad.image.ImageWrapper;

public interface NativeAd {

    void setActivityForDownloadApp(Activity activity);

    ImageWrapper getIcon();

    String getTitle();

    String getDescription();

    List<ImageWrapper> getImageList();

    InteractionType getInteractionType();

    void registerViewForInteraction(ViewGroup root, List<View> clickView, List<View> creativeView, View dislikeView, NativeAdInteractionListener listener);

    DislikeDialog getDislikeDialog(Activity activity);

    void setDownloadListener(DownloadListener listener);

    interface NativeAdInteractionListener {

        void onAdCreativeClicked(View view, NativeAd ad);

        void onAdShown(NativeAd ad);

        void onAdClicked(View view, NativeAd ad);

    }

}
