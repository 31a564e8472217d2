/*
 * Bundles what a share needs: the calling activity, a picture or video media type, file paths,
 * micro-app info and text content.
 */
package f.g.b.f.e.share;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.TikTokMicroAppInfo;

import java.util.ArrayList;

public class ShareRequest {
    public Activity activity;
    public MediaType mediaType;
    public ArrayList<String> mediaPaths;
    public TikTokMicroAppInfo appInfo;
    public String content;

    /**
     * Each media type carries a short code string, returned by getCode.
     */
    public enum MediaType {
        PICTURE("ww"),
        VIDEO("ss");

        String code;
        private MediaType(String type){
            this.code = type;
        }

        public String getCode() {
            return code;
        }
    }

}
