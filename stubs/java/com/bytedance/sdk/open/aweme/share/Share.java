package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/**
 * Stand-in for the Douyin open SDK's share request (hashtag, media, state, the caller's entry
 * activity) and its response (type 4).
 */
public class Share {
    public static class Request extends BaseReq {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        public String mState;
        public String callerLocalEntry;
        public TikTokMicroAppInfo mMicroAppInfo;
    }

    public static class Response extends BaseResp {
        public String state;

        @Override
        public int getType() {
            return 4;
        }
    }
}
