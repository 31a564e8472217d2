/*
 * Loads full-screen video, reward video and native ads through TTAdSdk and hands each result to
 * the app's AdLoader callbacks, wrapped in the Tt* adapter types. Every load first turns the app
 * slot into an SDK AdSlot with buildAdSlot, which validates it and throws before any request is
 * made. It then creates an AdNative on the application context and passes it a listener. The two
 * video listeners each own their wrapped ad, a loaded flag and a main-looper Handler, and they
 * deliver the ad through that handler. Video loads also report events tagged with the code id,
 * using -1 for plain steps, 1 for a loaded callback and 0 for an error.
 */
package app.ads.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.ArrayList;
import java.util.List;

import app.game.sdk.ads.union.AdLoader;
import ad.interaction.NativeAd;
import ad.slot.BaseAdSlot;
import ad.slot.BannerSlot;
import ad.slot.FullScreenVideoSlot;
import ad.slot.RewardVideoSlot;
import login.util.EventReporter;
import app.log.AppLogger;

public class TtAdLoader implements AdLoader {

    /**
     * Shared loader created lazily by getInstance; it holds no per-request state because each load
     * builds its own listener.
     */
    private static TtAdLoader instance;

    /**
     * Returns the shared loader, creating it on the first call; the outer null check skips the
     * lock once the instance exists.
     */
    public static TtAdLoader getInstance() {
        if (instance == null) {
            synchronized (TtAdLoader.class) {
                if (instance == null) {
                    instance = new TtAdLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadFullScreenVideoAd2(FullScreenVideoSlot slot, final FullScreenCallback fullScreenCallback) {

        // Throws IllegalArgumentException for a null slot, a null context or an empty codeId, so
        // an invalid slot produces no events and no request.
        final com.bytedance.sdk.openadsdk.AdSlot adSlot = buildAdSlot(slot);
        final String  codeId = adSlot.getCodeId();
        EventReporter.report("init_code_id", codeId, "full", -1);
        // Passes the application context rather than the slot's own context, and gives the
        // listener the code id so its events carry the same tag as the two reports around this
        // call.
        TTAdSdk.getAdManager().createAdNative(slot.context.getApplicationContext()).loadFullScreenVideoAd(adSlot, new FullScreenLoadListener(this, fullScreenCallback, codeId));
        EventReporter.report("ad_load", codeId, "full", -1);
    }

    // Delivers the loaded ad once: either when the video is cached or 500 ms after loading, whichever comes first.
    class FullScreenLoadListener implements com.bytedance.sdk.openadsdk.TTAdNative.FullScreenVideoAdListener {
        /**
         * Stays null until onFullScreenVideoAdLoad runs, so a cache event that arrives before the
         * load callback finds nothing to deliver.
         */
        TtFullScreenVideoAd ad;
        final AdLoader.FullScreenCallback callback;
        /**
         * Set by whichever runnable delivers first; volatile so the check in
         * onFullScreenVideoCached sees the write made by the runnables on the main thread.
         */
        volatile boolean loaded;
        /**
         * Main-looper handler, so onAdLoaded reaches the callback on the main thread; both
         * runnables share its queue.
         */
        Handler handler;
        final String codeId;

        FullScreenLoadListener(TtAdLoader adLoader, final AdLoader.FullScreenCallback callback, String codeId) {
            this.callback = callback;
            this.codeId = codeId;
            loaded = false;
            handler = new Handler(Looper.getMainLooper());

        }

        @Override
        public void onError(int code, String message) {
            // Errors skip the handler and the loaded flag, so the error callback runs on whatever
            // thread the SDK calls onError on.
            callback.onError(code, message);
            EventReporter.report("ad_load_callback", codeId, "full", 0);
        }

        @Override
        public void onFullScreenVideoAdLoad(com.bytedance.sdk.openadsdk.TTFullScreenVideoAd ttFullScreenVideoAd) {
            AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() AdLoaded");
            EventReporter.report("ad_load_callback", codeId, "full", 1);
            this.ad = new TtFullScreenVideoAd(ttFullScreenVideoAd);
            // Example: load at t=0 and cache at t=200 ms, so CachedLoadRunnable delivers and
            // clears this pending timer. With no cache event by t=500 ms, this runnable delivers
            // and a later cache event is ignored because loaded is true.
            handler.postDelayed(new DelayedLoadRunnable(this), 500);

        }


        @Override
        public void onFullScreenVideoCached() {

            AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadFullScreenVideoAd() Cached");
            // A cache event before the load callback (ad still null) is dropped, which leaves the
            // 500 ms timer as the only delivery path.
            if (ad != null && !loaded) {
                handler.post(new CachedLoadRunnable(this));
            }

        }


        /**
         * Timer path: delivers the ad 500 ms after load unless the cache path already has.
         */
        class DelayedLoadRunnable implements Runnable {
            final FullScreenLoadListener owner;

            DelayedLoadRunnable(FullScreenLoadListener owner) {
                this.owner = owner;
            }

            public void run() {

                if (owner.loaded) {
                    return;
                }
                // Marks delivery before calling back, so a cached runnable queued behind this one
                // returns early.
                owner.loaded = true;
                owner.callback.onAdLoaded(owner.ad);


            }
        }

        /**
         * Cache path: delivers as soon as the video is cached, provided the ad was loaded and not
         * yet delivered.
         */
        class CachedLoadRunnable implements Runnable {
            final FullScreenLoadListener owner;

            CachedLoadRunnable(FullScreenLoadListener owner) {
                this.owner = owner;
            }

            public void run() {

                if (owner.loaded) {
                    return;
                }

                callback.onAdLoaded(owner.ad);
                owner.loaded = true;
                // Drops every pending message on this listener's own handler, including the 500 ms
                // timer; other requests have their own handlers and are unaffected.
                owner.handler.removeCallbacksAndMessages(null);
            }
        }
    }


    @Override
    public void loadRewardVideoAd2(RewardVideoSlot slot, final RewardCallback rewardCallback) {

        final com.bytedance.sdk.openadsdk.AdSlot adSlot = buildAdSlot(slot);
        final String  codeId = adSlot.getCodeId();
        EventReporter.report("init_code_id", codeId, "reward", -1);
        TTAdSdk.getAdManager().createAdNative(slot.context.getApplicationContext()).loadRewardVideoAd(adSlot, new RewardLoadListener(this, rewardCallback, codeId));
        EventReporter.report("ad_load", codeId, "reward", -1);
    }

    // Delivers the loaded ad once: either when the video is cached or 500 ms after loading, whichever comes first.
    class RewardLoadListener implements com.bytedance.sdk.openadsdk.TTAdNative.RewardVideoAdListener {
        /**
         * Null until onRewardVideoAdLoad, so cache events before it are ignored, the same as in
         * the full-screen listener.
         */
        TtRewardVideoAd ad;
        final AdLoader.RewardCallback callback;
        /**
         * Ensures at most one onAdLoaded per request; volatile for the read in
         * onRewardVideoCached.
         */
        volatile boolean loaded;
        Handler handler;
        final String codeId;

        RewardLoadListener(TtAdLoader adLoader, final AdLoader.RewardCallback callback, String codeId) {
            this.callback = callback;
            this.codeId = codeId;
            loaded = false;
            handler = new Handler(Looper.getMainLooper());

        }

        @Override
        public void onError(int code, String message) {
            // Forwarded at once on the SDK's thread, without the handler or the loaded flag.
            this.callback.onError(code, message);
            EventReporter.report("ad_load_callback", codeId, "reward", 0);
        }

        @Override
        public void onRewardVideoAdLoad(com.bytedance.sdk.openadsdk.TTRewardVideoAd ttRewardVideoAd) {
            AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadRewardVideoAd() AdLoaded");
            this.ad = new TtRewardVideoAd(ttRewardVideoAd);
            EventReporter.report("ad_load_callback", codeId, "reward", 1);

            // Same race as the full-screen path: the first of this 500 ms timer and the cache
            // event delivers, and the other returns early.
            handler.postDelayed(new DelayedReadyRunnable(this), 500);
        }


        @Override
        public void onRewardVideoCached() {

            AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadRewardVideoAd() Cached");
            // Cache events before the ad exists, or after delivery, post nothing.
            if (ad != null && !loaded) {
                handler.post(new CachedReadyRunnable(this));
            }

        }


        class DelayedReadyRunnable implements Runnable {
            final RewardLoadListener owner;

            DelayedReadyRunnable(RewardLoadListener owner) {
                this.owner = owner;
            }

            public void run() {

                if (owner.loaded) {
                    return;
                }
                AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadRewardVideoAd() 广告加载完毕并且延时500准备回调");

                // Flag set before the callback so a queued cached runnable sees it and skips.
                owner.loaded = true;
                callback.onAdLoaded(owner.ad);

            }
        }

        class CachedReadyRunnable implements Runnable {
            final RewardLoadListener owner;

            CachedReadyRunnable(RewardLoadListener owner) {
                this.owner = owner;
            }

            public void run() {

                AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadRewardVideoAd() 缓存完毕 准备回调");



                // Checked after logging, so the log line appears even when the timer has already
                // delivered.
                if (owner.loaded) {
                    return;
                }

                owner.loaded = true;
                callback.onAdLoaded(owner.ad);
                // Cancels the pending 500 ms DelayedReadyRunnable on this request's handler.
                owner.handler.removeCallbacksAndMessages(null);
            }
        }
    }


    /**
     * Native loads report no events and use no delay: the SDK's list is wrapped and delivered in
     * one call on the SDK's callback thread.
     */
    @Override
    public void loadNativeAd2(BannerSlot slot, final NativeCallback nativeCallback) {

        final com.bytedance.sdk.openadsdk.AdSlot adSlot = buildAdSlot(slot);

        TTAdSdk.getAdManager().createAdNative(slot.context.getApplicationContext()).loadNativeAd(adSlot, new com.bytedance.sdk.openadsdk.TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {

                nativeCallback.onError(code, message);
            }

            @Override
            public void onNativeAdLoad(List<com.bytedance.sdk.openadsdk.TTNativeAd> ads) {

                AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "loadNativeAd() AdLoad");

                List<NativeAd> nativeAds = new ArrayList<>();
                // A null list from the SDK becomes an empty list, so onNativeAdLoad always
                // receives a non-null list.
                if (ads != null) {
                    for (com.bytedance.sdk.openadsdk.TTNativeAd ttNativeAd : ads) {
                        nativeAds.add(new TtNativeAd(ttNativeAd));
                    }
                }
                nativeCallback.onNativeAdLoad(nativeAds);

            }
        });
    }


    /**
     * Converts an app slot into an SDK AdSlot, enforcing a non-null slot and context and a
     * non-empty codeId for every type, plus a userId for reward slots.
     */
    private com.bytedance.sdk.openadsdk.AdSlot buildAdSlot(BaseAdSlot slot) {

        if (slot == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO can't be null, please init it");
        }
        if (slot.context == null) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.context can't be null, please init it");
        }
        if (TextUtils.isEmpty(slot.codeId)) {
            throw new IllegalArgumentException("LGBaseConfigAdDTO.codeID can't be empty");
        }
        // Settings common to every ad type; slot.imageSize is dereferenced, so it must be non-null
        // or a NullPointerException follows.
        com.bytedance.sdk.openadsdk.AdSlot.Builder builder = new com.bytedance.sdk.openadsdk.AdSlot.Builder()
                .setCodeId(slot.codeId)//广告位id
                .setSupportDeepLink(slot.supportDeepLink)
                .setOrientation(slot.orientation)
                .setImageAcceptedSize(slot.imageSize.width, slot.imageSize.height);
        // Only reward and banner slots get extra settings; full-screen and any other type keep
        // just the common ones.
        switch (slot.adType) {
            case TYPE_REWARD_VIDEO:

                // The cast requires that a slot of type TYPE_REWARD_VIDEO is a RewardVideoSlot,
                // otherwise a ClassCastException is thrown.
                RewardVideoSlot rewardVideoDTO = (RewardVideoSlot) slot;
                // userId is the only reward field that is validated; rewardName, rewardAmount and
                // extraInfo are passed on as they are, even if empty.
                if (TextUtils.isEmpty(rewardVideoDTO.userId)) {
                    throw new IllegalArgumentException("rewardVideoDTO.userID can't be empty");
                }
                builder.setUserID(rewardVideoDTO.userId)//用户id,必传参数
                        .setRewardName(rewardVideoDTO.rewardName)
                        .setRewardAmount(rewardVideoDTO.rewardAmount)
                        .setMediaExtra(rewardVideoDTO.extraInfo);
                break;
            case TYPE_BANNER:

                BannerSlot bannerSlot = (BannerSlot) slot;
                // Banner requests also set how many ads to return and the native ad type, taken
                // from the TYPE_BANNER enum's value.
                builder.setAdCount(bannerSlot.adCount)
                        .setNativeAdType(BaseAdSlot.AdType.TYPE_BANNER.getValue());
                break;
            default:
                break;
        }

        AppLogger.log("FenviFenLog", "fun_ad 网盟广告", "codeID:" + slot.codeId + ",height:" + slot.imageSize.height + ",width:" + slot.imageSize.width);
        return builder.build();
    }
}
