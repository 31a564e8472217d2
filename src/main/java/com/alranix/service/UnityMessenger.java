/*
 * Sends strings to the Unity object "Platform", using one Unity method per kind of message; the ad
 * messages join six fields with "#".
 */
package com.alranix.service;

import com.unity3d.player.UnityPlayer;

public class UnityMessenger {

    public static void sendAdStatus(int type, int code, String adId, String adStatus, String adIndex, String subData) {
        // e.g. (2, 0, "id1", "ok", "3", "") gives "2#0#id1#ok#3#"; a null string field appears as
        // "null".
        UnityPlayer.UnitySendMessage("Platform", "AdStatusListen", type + "#" + code + "#" + adId + "#" + adStatus + "#" + adIndex + "#" + subData);
    }

    public static void sendLoginData(String data) {
        UnityPlayer.UnitySendMessage("Platform", "LoginData", data);
    }

    public static void sendVideoAdReward(int type, int code, String adId, String adStatus, String adIndex, String subData) {
        UnityPlayer.UnitySendMessage("Platform", "OnVideoAdReward", type + "#" + code + "#" + adId + "#" + adStatus + "#" + adIndex + "#" + subData);
    }

    public static void sendPaymentData(String msg) {
        UnityPlayer.UnitySendMessage("Platform", "PaymentReturnData", msg);
    }

}
