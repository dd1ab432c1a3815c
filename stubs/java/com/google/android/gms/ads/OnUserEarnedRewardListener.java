/* A stand-in for the Google Mobile Ads 20.x OnUserEarnedRewardListener, which play-services-ads 19.0.1 (the version served here) lacks. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
