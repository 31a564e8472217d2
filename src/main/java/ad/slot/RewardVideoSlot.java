/*
 * Reward video slot preset to a 1080 by 1920 image, adding public user id, extra info, reward
 * amount and reward name fields for callers to fill.
 */
package ad.slot;

public class RewardVideoSlot extends BaseAdSlot {

    public String userId;
    public String extraInfo;
    public int rewardAmount;
    public String rewardName;

    public RewardVideoSlot() {
        imageSize = new Size(1080, 1920);
        adType = AdType.TYPE_REWARD_VIDEO;
    }

}
