package com.bytedance.sdk.openadsdk;

/** Stand-in for the Pangle ad SDK's constants: the show scenes and the native ads' interaction types. */
public class TTAdConstant {
    public static final int INTERACTION_TYPE_BROWSER = 2;
    public static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
    public static final int INTERACTION_TYPE_DIAL = 5;

    /** The scene an ad is shown in (the game names none). */
    public enum RitScenes {
    }
}
