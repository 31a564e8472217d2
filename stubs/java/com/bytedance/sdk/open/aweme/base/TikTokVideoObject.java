package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/**
 * Stand-in for the Douyin open SDK's video media: the paths of the videos to share.
 */
public class TikTokVideoObject implements IMediaObject {
    public ArrayList<String> mVideoPaths;
}
