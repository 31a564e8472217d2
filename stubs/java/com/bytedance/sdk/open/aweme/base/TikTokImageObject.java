package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/**
 * Stand-in for the Douyin open SDK's image media: the paths of the pictures to share.
 */
public class TikTokImageObject implements IMediaObject {
    public ArrayList<String> mImagePaths;
}
