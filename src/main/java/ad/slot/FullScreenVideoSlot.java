/*
 * Ad slot preset for full-screen video, with a 1080 by 1920 image size and the full-screen video
 * type.
 */
package ad.slot;

public class FullScreenVideoSlot extends BaseAdSlot {

    public FullScreenVideoSlot() {
        imageSize = new Size(1080, 1920);
        adType = AdType.TYPE_FULL_SCREEN_VIDEO;
    }

}
