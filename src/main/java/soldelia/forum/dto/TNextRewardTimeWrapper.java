package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TNextRewardTimeWrapper extends TStatusWrapper {

    /**
     * A public field also reachable through accessors; it is null when "next_reward_time" is
     * absent.
     */
    @SerializedName("next_reward_time")
    public TNextRewardTime nextRewardTime;

    public TNextRewardTime getNextRewardTime() {
        return nextRewardTime;
    }

    public void setNextRewardTime(TNextRewardTime nextRewardTime) {
        this.nextRewardTime = nextRewardTime;
    }
}
