package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for the Douyin open SDK's mini-app card attached to a share (the game sets none of its
 * fields).
 */
public class TikTokMicroAppInfo {
}
