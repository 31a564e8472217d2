package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, on no registry): init keeps the
 * settings, and the manager loads ads from the stand-in's own small inventory of code ids, each
 * holding one type of ad (1 banner, 7 reward video, 8 full-screen video). An unknown code id, a
 * request of another type or a load before init fails with an error code. Answers come on the main
 * thread, as the SDK's do; showing an ad fires its show, complete, reward and close callbacks.
 */
public final class TTAdSdk {
    public static final int ERROR_NOT_INIT = 40000;
    public static final int ERROR_UNKNOWN_CODE_ID = 40006;
    public static final int ERROR_WRONG_TYPE = 40019;
    /** The inventory: code id to ad type. */
    public static final Map<String, Integer> INVENTORY = new HashMap<>();

    static {
        // A fixed table of three code ids stands in for the ads that the SDK fetches over the
        // network for code ids set up on the ad platform.
        INVENTORY.put("901", 7);
        INVENTORY.put("902", 8);
        INVENTORY.put("903", 1);
    }

    private static TTAdConfig config;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    private static final TTAdManager MANAGER = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return NATIVE;
        }

        @Override
        public void requestPermissionIfNecessary(Context context) {
            if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
    };

    /** The error of a load, or null when the inventory holds an ad of that type under the code id. */
    private static String check(AdSlot slot, int type) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            return ERROR_NOT_INIT + " sdk not init";
        }
        Integer held = INVENTORY.get(slot.codeId);
        if (held == null) {
            return ERROR_UNKNOWN_CODE_ID + " code id not found: " + slot.codeId;
        }
        return held == type ? null : ERROR_WRONG_TYPE + " code id " + slot.codeId + " is not of ad type " + type;
    }

    private static int code(String error) {
        return Integer.parseInt(error.substring(0, error.indexOf(' ')));
    }

    /** Answers a load on the main thread: its error, or the ad that the inventory holds. */
    private static void answer(AdSlot slot, int type, ErrorListener error, Runnable loaded) {
        String message = check(slot, type);
        MAIN.post(() -> {
            if (message != null) {
                error.onError(code(message), message);
            } else {
                loaded.run();
            }
        });
    }

    private interface ErrorListener {
        void onError(int code, String message);
    }

    private static final TTAdNative NATIVE = new TTAdNative() {
        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
            answer(slot, 8, listener::onError, () -> {
                listener.onFullScreenVideoAdLoad(new VideoAd(slot));
                // Here the cached callback follows the load at once, while the SDK calls it only
                // after the video file has been downloaded.
                listener.onFullScreenVideoCached();
            });
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            answer(slot, 7, listener::onError, () -> {
                listener.onRewardVideoAdLoad(new VideoAd(slot));
                listener.onRewardVideoCached();
            });
        }

        @Override
        public void loadNativeAd(AdSlot slot, NativeAdListener listener) {
            answer(slot, slot.nativeAdType, listener::onError, () -> {
                List<TTNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new NativeAd(slot, i));
                }
                listener.onNativeAdLoad(ads);
            });
        }
    };

    /** A loaded full-screen or reward video; shown once, it plays to its end at once. */
    private static final class VideoAd implements TTFullScreenVideoAd, TTRewardVideoAd {
        private final AdSlot slot;
        private FullScreenVideoAdInteractionListener fullScreenListener;
        private RewardAdInteractionListener rewardListener;

        VideoAd(AdSlot slot) {
            this.slot = slot;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            if (listener != null) {
                listener.onIdle();
            }
        }

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            fullScreenListener = listener;
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            rewardListener = listener;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneDescription) {
            // Nothing is shown and the activity is ignored: the listener hears show, complete and
            // close in one go, while the SDK opens a player and reports these as the user watches
            // or skips.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (fullScreenListener != null) {
                        fullScreenListener.onAdShow();
                        fullScreenListener.onVideoComplete();
                        fullScreenListener.onAdClose();
                    }
                }
            });
        }

        @Override
        public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneDescription) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (rewardListener != null) {
                        rewardListener.onAdShow();
                        rewardListener.onVideoComplete();
                        // Here the reward is always verified, with the slot's name and amount,
                        // while the SDK reports its own verification result.
                        rewardListener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                        rewardListener.onAdClose();
                    }
                }
            });
        }
    }

    /** A loaded native ad; its title, text and images name the code id and its place in the load. */
    private static final class NativeAd implements TTNativeAd {
        private final AdSlot slot;
        private final int index;

        NativeAd(AdSlot slot, int index) {
            this.slot = slot;
            this.index = index;
        }

        @Override
        public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, View dislikeView, final AdInteractionListener listener) {
            for (View view : clickViews == null ? Collections.<View>emptyList() : clickViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClicked(v, NativeAd.this);
                    }
                });
            }
            for (View view : creativeViews == null ? Collections.<View>emptyList() : creativeViews) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdCreativeClick(v, NativeAd.this);
                    }
                });
            }
            // Show is reported as soon as the views are registered, not when the ad appears on
            // screen as in the SDK.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(NativeAd.this);
                }
            });
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            if (listener != null) {
                listener.onIdle();
            }
        }

        @Override
        public String getTitle() {
            return config.appName + " ad " + slot.codeId + "-" + index;
        }

        @Override
        public String getDescription() {
            return "ad " + (index + 1) + " of " + Math.max(1, slot.adCount) + " for code id " + slot.codeId;
        }

        @Override
        public TTImage getIcon() {
            return new TTImage(64, 64, "https://ads.example/" + slot.codeId + "/" + index + "/icon.png");
        }

        @Override
        public List<TTImage> getImageList() {
            return Collections.singletonList(new TTImage(slot.width, slot.height,
                    "https://ads.example/" + slot.codeId + "/" + index + "/image.png"));
        }

        @Override
        public int getInteractionType() {
            // Every ad from this stub opens a browser, while the SDK gives each ad its own
            // interaction type, such as download or dial.
            return TTAdConstant.INTERACTION_TYPE_BROWSER;
        }

        @Override
        public TTAdDislike getDislikeDialog(final Activity activity) {
            return new TTAdDislike() {
                private DislikeInteractionCallback callback;

                @Override
                public void showDislikeDialog() {
                    final String[] reasons = {"不感兴趣", "重复看到"};
                    new AlertDialog.Builder(activity)
                            .setItems(reasons, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (callback != null) {
                                        callback.onSelected(which, reasons[which]);
                                    }
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (callback != null) {
                                        callback.onCancel();
                                    }
                                }
                            })
                            .show();
                }

                @Override
                public void setDislikeInteractionCallback(DislikeInteractionCallback dislikeCallback) {
                    callback = dislikeCallback;
                }
            };
        }

        @Override
        public void setActivityForDownloadApp(Activity activity) {
        }
    }
}
