package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's game adapter: keeps the device id the event log hands it. */
public class TTGameAdapter {
    private static volatile String did;

    public static void setDid(String deviceId) {
        did = deviceId;
    }
}
