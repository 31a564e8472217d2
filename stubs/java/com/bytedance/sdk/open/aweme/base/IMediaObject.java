package com.bytedance.sdk.open.aweme.base;

/**
 * Stand-in for the Douyin open SDK's shared media (video or image paths).
 */
public interface IMediaObject {
}
