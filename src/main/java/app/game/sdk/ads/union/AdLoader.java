package app.game.sdk.ads.union;

import java.util.List;

import ad.interaction.FullScreenVideoAdLoader;
import ad.interaction.NativeAd;
import ad.interaction.RewardVideoAdLoader;
import ad.slot.BannerSlot;
import ad.slot.FullScreenVideoSlot;
import ad.slot.RewardVideoSlot;

/**
 * The game's ad manager (SdkFacade.getManager): loads full-screen, reward and native ads for a
 * slot and hands each loaded ad, or the load's error, to the callback.
 */
public interface AdLoader {

    void loadFullScreenVideoAd2(FullScreenVideoSlot slot, FullScreenCallback callback);

    void loadRewardVideoAd2(RewardVideoSlot slot, RewardCallback callback);

    void loadNativeAd2(BannerSlot slot, NativeCallback callback);

    interface FullScreenCallback {
        void onError(int code, String message);

        void onAdLoaded(FullScreenVideoAdLoader ad);
    }

    interface RewardCallback {
        void onError(int code, String message);

        void onAdLoaded(RewardVideoAdLoader ad);
    }

    interface NativeCallback {
        void onError(int code, String message);

        void onNativeAdLoad(List<NativeAd> ads);
    }
}
