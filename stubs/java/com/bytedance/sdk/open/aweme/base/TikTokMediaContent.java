package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for the Douyin open SDK's share content: the media object it carries.
 */
public class TikTokMediaContent {
    public IMediaObject mMediaObject;
}
