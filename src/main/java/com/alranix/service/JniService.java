/*
 * Static entry points for calls from the Unity engine. They forward to bridge singletons and send
 * results back to Unity through UnityMessenger. Each bridge is looked up on every call; when it is
 * absent, the call is skipped or a fallback is used. init must run first, because the methods that
 * use appActivity dereference it and post UI work to its thread.
 */
package com.alranix.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Keep;

import app.bridge.AnalyticsBridge;
import app.bridge.BaseBridge;
import app.bridge.BaseHandler;
import app.bridge.LifecycleBridge;
import app.bridge.SdkBridge;
import app.bridge.ShareCallback;
import app.bridge.StringCallback;
import app.unity.GameActivity;
import platform.app.unity.UnityConfig;
import platform.app.util.DeviceHelper;
import platform.app.util.VibrationHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class JniService {
    /**
     * Set only by init; read by every method that needs a Context or the UI thread.
     */
    private static GameActivity appActivity;
    public static boolean isDebug = false;

    public static void init(GameActivity activity) {
        appActivity = activity;
    }

    /**
     * Records a purchase as a tracked value with count 1 and the given revenue.
     */
    public static void buy(String productId, float revenue) {
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().trackValue(productId, 1, revenue);
        }
    }

    public static void crossEvent(int eventId, int eventType) {
        // eventType 1 sets eventId as a tag, 2 sets it as the user id, and any other value tracks
        // it as an event; e.g. (42, 2) gives setUserId("42").
        if (eventType == 1) {
            if (AnalyticsBridge.getInstance() != null) {
                AnalyticsBridge.getInstance().setTag(eventId + "");
            }
        } else if (eventType == 2) {
            if (AnalyticsBridge.getInstance() != null) {
                AnalyticsBridge.getInstance().setUserId(eventId + "");
            }
        } else if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().trackEvent(eventId + "");
        }
    }

    /**
     * 退出游戏。
     */
    public static void exitGame(int adState) {
        // Runs BaseHandler's execute when a handler exists; otherwise nothing happens.
        if (BaseHandler.getInstance() != null) {
            BaseHandler.getInstance().execute();
        }
    }

    public static void onEvent(int eventId) {
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().trackEvent(eventId + "");
        }
    }

    public static void onEvent(String eventMessage) {
        if (AnalyticsBridge.getInstance() != null) {
            // Appending "" turns a null message into the string "null".
            AnalyticsBridge.getInstance().trackEvent(eventMessage + "");
        }
    }

    public static void onEvent(int eventId, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put("value", value);
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().trackEventWithParams(eventId + "", params);
        }
    }

    public static void onEvent(String eventName, String key1, String value1, String key2, String value2) {
        HashMap<String, String> params = new HashMap<>();
        // If key1 equals key2, value2 replaces value1, leaving a single entry.
        params.put(key1, value1);
        params.put(key2, value2);
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().trackEventWithParams(eventName + "", params);
        }
    }

    public static void bonus(int virtualCurrencyAmount, int channel) {
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().setScore(virtualCurrencyAmount, channel);
        }
    }

    public static void setPlayerLevel(int level) {
        if (AnalyticsBridge.getInstance() != null) {
            AnalyticsBridge.getInstance().setLevel(level);
        }
    }

    public static boolean isIphoneX() {
        // Reports whether the screen has a notch, using DeviceHelper on the stored activity.
        return DeviceHelper.isNotch(appActivity);
    }

    public static String getChannel() {
        return UnityConfig.channel;
    }

    public static String GetDeviceIdAS() {
        if (AnalyticsBridge.getInstance() != null) {
            // Returns the analytics bridge's getChannel value, or "" when no bridge exists.
            return AnalyticsBridge.getInstance().getChannel();
        }
        return "";
    }

    // 震动
    public static void vibrate(int milliseconds) {
        // Posted to the UI thread; milliseconds is captured as an effectively final parameter.
        appActivity.runOnUiThread(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                VibrationHelper.vibrate(appActivity, milliseconds);
            }
        });
    }

    public static String getABTestKeyValueAndroid(String key, String defaultValue) {
        if (SdkBridge.getInstance() != null) {
            // Without SdkBridge this returns "", not defaultValue, and logs the key.
            return SdkBridge.getInstance().queryValue(key, defaultValue);
        } else {
            Log.e("TEA:" + key, "");
            return "";
        }
    }

    public static void sentTeaEventUtilsAndroid(String eventName, String eventValue) {
        // Splits on a literal pipe; String.split drops trailing empty fields, so "a|" yields a
        // single element.
        String[] valueArray = eventValue.split("\\" + "|");

        JSONObject json = new JSONObject();
        try {
            // Reads key and value pairs; an odd trailing key is ignored, e.g.
            // "coin_num|5|name|x|y" gives {"coin_num":5,"name":"x"}.
            for (int i = 0; i < valueArray.length / 2; i++) {
                String subKey = valueArray[i * 2];
                String subVal = valueArray[i * 2 + 1];
                Object val;
                // These keys are stored as ints. A non-numeric value throws NumberFormatException,
                // which the JSONException catch below does not handle.
                if (subKey.equals("coin_num")) {
                    val = Integer.parseInt(subVal);
                } else if (subKey.equals("sccore") || subKey.equals("coin_left") || subKey.equals("item_num")) {
                    val = Integer.parseInt(subVal);
                } else if (subKey.equals("time")) {
                    val = Integer.parseInt(subVal);
                } else if (subKey.equals("coin_num")) {
                    val = Integer.parseInt(subVal);
                } else {
                    val = subVal;
                }
                json.put(subKey, val);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without SdkBridge, the built JSON is only logged.
        if (SdkBridge.getInstance() != null) {
            SdkBridge.getInstance().sendEvent(eventName, json);
        } else {
            Log.e("JniService", json.toString());
        }
    }

    public static void setUserLevelAndroid(int value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("level", value);
        if (SdkBridge.getInstance() != null) {
            SdkBridge.getInstance().sendData(map);
        }
    }

    public static void onLogin(int result) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With SdkBridge, login uses its auth flow. Otherwise the forwarding listener is
                // installed first, so LifecycleBridge's login result reaches Unity.
                if (SdkBridge.getInstance() != null) {
                    SdkBridge.getInstance().startAuth(appActivity, null);
                } else {
                    setShareCallBack();
                    if (LifecycleBridge.getInstance() != null) {
                        LifecycleBridge.getInstance().login(result);
                    }
                }
            }
        });
    }

    public static void hideLogo() {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appActivity.notifyReady();
            }
        });
    }

    public static void toPay(int index, int num) {
        // Reports the payment straight to Unity as index + "#1", e.g. index 3 gives "3#1", without
        // contacting any payment service.
        PaymentReturnData(index + "#" + 1);
    }

    public static void PaymentReturnData(String msg) {
        UnityMessenger.sendPaymentData(msg);
    }

    public static boolean isVisitor() {
        if (SdkBridge.getInstance() != null) {
            // With no SdkBridge, the user counts as a visitor.
            return SdkBridge.getInstance().isAvailable(appActivity);
        } else {
            return true;
        }
    }

    public static void sentTeaEvent(String eventName, String eventValue) {

    }

    /**
     * 广告状态.
     */
    @Deprecated
    public static boolean getADStatus(int type) {
        return false;
    }

    /**
     * 关闭广告.
     */
    public static void closeAd(final int code) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseBridge.getInstance() != null) {
                    BaseBridge.getInstance().handleCode(code);
                }
            }
        });
    }

    public static void share(String title, String path, String msg) {

    }

    /**
     * 展示广告
     */
    public static void showAd(final int adType, final String adId, final int adStatus, final int adIndex) {
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BaseBridge.getInstance() != null) {
                    // The forwarding listener is installed once and then reused: success goes to
                    // OnVideoAdReward, failure to AdStatusListen.
                    if (!BaseBridge.getInstance().hasListener()) {
                        ShareCallback listener = new ShareCallback() {
                            @Override
                            public void onSuccess(int adType, int adCode, String adId, String adStatus, String adIndex, String subData) {
                                // call unity
                                UnityMessenger.sendVideoAdReward(adType, adCode, adId, adStatus, adIndex, subData);
                            }

                            @Override
                            public void onFailure(int adType, int adCode, String adId, String adStatus, String adIndex, String subData) {
                                // call unity
                                UnityMessenger.sendAdStatus(adType, adCode, adId, adStatus, adIndex, subData);
                            }
                        };
                        BaseBridge.getInstance().setListener(listener);
                    }
                    BaseBridge.getInstance().handleEvent(adType, adId, adStatus, adIndex);
                } else {
                    // With no ad bridge, the reward is reported at once with code 1 and empty
                    // status, index and sub data.
                    UnityMessenger.sendVideoAdReward(adType, 1, adId, "", "", "");
                }
            }
        });
    }

    public static void initSdk(int status) {

    }

    public static void openGPLeaderboards() {

    }

    public static void submitScoreToGP(int adType, int adCode) {

    }

    /**
     * 设置登录结果回调，转发给 Unity。
     */
    private static void setShareCallBack() {
        // Installs a listener only when none exists, so repeated logins do not replace it.
        if (LifecycleBridge.getInstance() != null && !LifecycleBridge.getInstance().hasListener()) {
            StringCallback listener = new StringCallback() {
                @Override
                public void onResult(String msg) {
                    UnityMessenger.sendLoginData(msg);
                }
            };
            LifecycleBridge.getInstance().setListener(listener);
        }
    }

    public static void copyTextToClipboard(String text) {
        try {
            // Any failure here is printed and swallowed.
            appActivity.copyToClipboard(text);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean joinQQGroup(String key) {
        // Builds a view intent from a fixed URI, with the key appended unencoded.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // true means only that the start did not throw. false is returned when no installed
            // app handles the URI or startActivity fails.
            appActivity.startActivity(intent);
            return true;
        } catch (Exception e) {

            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
