/*
 * handleEvent picks a slot type from the adType code and fills in the activity and code id. It
 * then loads through SdkFacade's manager, and the loaded ad's callbacks later resolve the Answer
 * built at the start. Banners are the only ads that leave state behind: the single banner field
 * holds the view on screen. A new banner and handleCode both remove that view first. An
 * unsupported type, or an IllegalArgumentException while starting the load, fails at once with
 * code -1.
 */
package app.ads.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import ad.interaction.FullScreenVideoAdLoader;
import ad.interaction.NativeAd;
import ad.interaction.RewardVideoAdLoader;
import ad.slot.BaseAdSlot;
import ad.slot.BannerSlot;
import ad.slot.FullScreenVideoSlot;
import ad.slot.RewardVideoSlot;
import ads.sdk.SdkFacade;
import app.bridge.BaseBridge;
import app.game.sdk.ads.union.AdLoader;
import common.config.AppConfig;

/**
 * The ad bridge behind Unity's showAd/closeAd: adType is a BaseAdSlot.AdType value and adId the code
 * id. The ad is loaded through the ad manager and shown on the game's activity; each showAd ends
 * in one answer to the listener: success once a reward is verified, a full-screen ad is closed or
 * a banner is shown, failure on any error. Both echo adStatus and adIndex.
 */
public class AdBridge extends BaseBridge {
    private final Activity activity;
    private View banner;

    /**
     * The constructor is private, so register is the only way to create a bridge.
     */
    private AdBridge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers a bridge that shows ads on this activity.
     */
    public static void register(Activity activity) {
        AdBridge bridge = new AdBridge(activity);
        bridge.setInstance(bridge);
    }

    @Override
    public void handleEvent(final int adType, final String adId, final int adStatus, final int adIndex) {
        // Built before any work starts, so every path, including the catch, answers with the same
        // adType, adId, adStatus and adIndex.
        final Answer answer = new Answer(adType, adId, adStatus, adIndex);
        try {
            // Compared with the AdType codes (7 reward, 8 full screen, 1 banner). For example,
            // adType 3 (splash) falls through to the "not supported" failure.
            if (adType == BaseAdSlot.AdType.TYPE_REWARD_VIDEO.getValue()) {
                RewardVideoSlot slot = new RewardVideoSlot();
                slot.context = activity;
                slot.codeId = adId;
                // The device id is the reward video's user id.
                slot.userId = AppConfig.getDeviceId();
                SdkFacade.getManager().loadRewardVideoAd2(slot, new AdLoader.RewardCallback() {
                    @Override
                    public void onError(int code, String message) {
                        answer.failure(code, message);
                    }

                    @Override
                    public void onAdLoaded(RewardVideoAdLoader ad) {
                        // The listener is set before showRewardVideoAd, so callbacks raised during
                        // the show reach it.
                        ad.setInteractionListener(new RewardVideoAdLoader.RewardVideoInteractionListener() {
                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdVideoBarClick() {
                            }

                            @Override
                            public void onAdClose() {
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onSkippedVideo() {
                            }

                            @Override
                            public void onVideoError() {
                                answer.failure(-1, "video error");
                            }

                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                // Only a verified reward is a success. An unverified one fails
                                // with -1 "reward not verified".
                                if (rewardVerify) {
                                    answer.success();
                                } else {
                                    answer.failure(-1, "reward not verified");
                                }
                            }
                        });
                        ad.showRewardVideoAd(activity, null, null);
                    }
                });
            } else if (adType == BaseAdSlot.AdType.TYPE_FULL_SCREEN_VIDEO.getValue()) {
                FullScreenVideoSlot slot = new FullScreenVideoSlot();
                slot.context = activity;
                slot.codeId = adId;
                SdkFacade.getManager().loadFullScreenVideoAd2(slot, new AdLoader.FullScreenCallback() {
                    @Override
                    public void onError(int code, String message) {
                        answer.failure(code, message);
                    }

                    @Override
                    public void onAdLoaded(FullScreenVideoAdLoader ad) {
                        ad.setInteractionListener(new FullScreenVideoAdLoader.FullScreenVideoInteractionListener() {
                            @Override
                            public void onAdShow() {
                            }

                            @Override
                            public void onAdVideoBarClick() {
                            }

                            // Success comes on close whatever happened before, because
                            // onSkippedVideo does nothing. A skipped video therefore still answers
                            // success.
                            @Override
                            public void onAdClose() {
                                answer.success();
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onSkippedVideo() {
                            }
                        });
                        ad.showFullScreenVideoAd(activity, null, null);
                    }
                });
            } else if (adType == BaseAdSlot.AdType.TYPE_BANNER.getValue()) {
                BannerSlot slot = new BannerSlot();
                slot.context = activity;
                slot.codeId = adId;
                SdkFacade.getManager().loadNativeAd2(slot, new AdLoader.NativeCallback() {
                    @Override
                    public void onError(int code, String message) {
                        answer.failure(code, message);
                    }

                    @Override
                    public void onNativeAdLoad(List<NativeAd> ads) {
                        // Only the first loaded ad is shown. An empty list fails with -1 "no ad".
                        if (ads.isEmpty()) {
                            answer.failure(-1, "no ad");
                        } else {
                            showBanner(ads.get(0), answer);
                        }
                    }
                });
            } else {
                answer.failure(-1, "ad type not supported: " + adType);
            }
        } catch (IllegalArgumentException e) {
            answer.failure(-1, e.getMessage());
        }
    }

    /**
     * Shows the ad as a strip at the bottom of the game, in place of the banner shown before.
     */
    private void showBanner(NativeAd ad, final Answer answer) {
        // Removes any banner already on screen, so at most one banner is shown at a time.
        handleCode(0);
        TextView view = new TextView(activity);
        view.setText(ad.getTitle() + "\n" + ad.getDescription());
        view.setTextColor(Color.BLACK);
        view.setBackgroundColor(Color.WHITE);
        // The Gravity.BOTTOM layout params pin the full-width strip to the bottom of the
        // activity's content frame.
        activity.addContentView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Kept so that handleCode can find this view and remove it.
        banner = view;
        // The parent is the frame that addContentView placed the view in, and the whole text view
        // is registered as the clickable view.
        ad.registerViewForInteraction((ViewGroup) view.getParent(), Collections.<View>singletonList(view), null, null,
                new NativeAd.NativeAdInteractionListener() {
                    @Override
                    public void onAdCreativeClicked(View view, NativeAd ad) {
                    }

                    @Override
                    public void onAdShown(NativeAd ad) {
                        // Success waits until the ad reports itself shown, not until the view is
                        // added.
                        answer.success();
                    }

                    @Override
                    public void onAdClicked(View view, NativeAd ad) {
                    }
                });
    }

    /**
     * Closes the banner that is shown, if any.
     */
    @Override
    public void handleCode(int code) {
        // When no banner is shown this does nothing. Nulling the field afterwards makes a second
        // call a no-op too.
        if (banner != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
            banner = null;
        }
    }

    /** The answer to one showAd call. */
    private class Answer {
        final int adType;
        final String adId;
        final String adStatus;
        final String adIndex;

        Answer(int adType, String adId, int adStatus, int adIndex) {
            this.adType = adType;
            this.adId = adId;
            // The listener takes the status and index as strings, so adStatus 2 is passed on as
            // "2".
            this.adStatus = String.valueOf(adStatus);
            this.adIndex = String.valueOf(adIndex);
        }

        void success() {
            // A success always reports code 1 and an empty message.
            listener.onSuccess(adType, 1, adId, adStatus, adIndex, "");
        }

        void failure(int code, String message) {
            // The code is the ad SDK's, or -1 for errors raised here.
            listener.onFailure(adType, code, adId, adStatus, adIndex, message);
        }
    }
}
