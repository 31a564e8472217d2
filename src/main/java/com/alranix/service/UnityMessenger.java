package com.alranix.service;

import com.unity3d.player.UnityPlayer;

public class UnityMessenger {

    public static void sendAdStatus(int type, int code, String adId, String adCode2, String adIndex2, String subData) {
        UnityPlayer.UnitySendMessage("Platform", "AdStatusListen", type + "#" + code + "#" + adId + "#" + adCode2 + "#" + adIndex2 + "#" + subData);
    }

    public static void sendLoginData(String data) {
        UnityPlayer.UnitySendMessage("Platform", "LoginData", data);
    }

    public static void sendVideoAdReward(int type, int code, String adId, String adCode2, String adIndex2, String subData) {
        UnityPlayer.UnitySendMessage("Platform", "OnVideoAdReward", type + "#" + code + "#" + adId + "#" + adCode2 + "#" + adIndex2 + "#" + subData);
    }

    public static void sendPaymentData(String msg) {
        UnityPlayer.UnitySendMessage("Platform", "PaymentReturnData", msg);
    }

}
