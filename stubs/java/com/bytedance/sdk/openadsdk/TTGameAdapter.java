package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's game adapter: takes the device id the event log hands it (its ads need none). */
public class TTGameAdapter {
    public static void setDid(String deviceId) {
    }
}
