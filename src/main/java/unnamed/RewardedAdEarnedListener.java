/*
 * Reward callback for the rewarded video ad: it logs the reward's type and amount and forwards the
 * item to the ad wrapper's callback, if one is set.
 */
package unnamed;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import soldelia.forum.ads.rewarded.NWAdMobVideoAd;
import soldelia.forum.util.TUtil;

/*
    NWAdMobVideoAd - RewardedAdEarnedListener class
    -> Callback when the user earns the reward
 */
public final class RewardedAdEarnedListener implements OnUserEarnedRewardListener {

    public final NWAdMobVideoAd videoAd;

    public RewardedAdEarnedListener(NWAdMobVideoAd videoAd) {
        this.videoAd = videoAd;
    }

    @Override
    public void onUserEarnedReward(RewardItem item) {
        TUtil.log("NWAdMobVideoAd", String.format("show() rewardItem[type: %s, amount: %s]", item.getType(), item.getAmount()));
        // With no callback registered the reward is only logged.
        if (videoAd.callback != null) {
            videoAd.callback.onRewarded(item);
        }
    }
}
