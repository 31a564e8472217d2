/*
 * Ad slot preset for banners, with a 600 by 257 image size and the banner type.
 */
package ad.slot;

public class BannerSlot extends BaseAdSlot {

    public BannerSlot() {
        imageSize = new Size(600, 257);
        adType = AdType.TYPE_BANNER;
    }

}
