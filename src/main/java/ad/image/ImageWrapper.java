/*
 * Wraps an SDK TTImage so that a null image reads as an empty URL and as not valid, instead of
 * throwing.
 */
package ad.image;

import com.bytedance.sdk.openadsdk.TTImage;

public class ImageWrapper {

    private TTImage image;

    public ImageWrapper(TTImage image) {
        this.image = image;
    }

    public String getUrl() {
        return image == null ? "" : image.getImageUrl();
    }

    public boolean isValid() {
        return image == null ? false : image.isValid();
    }

}
