/*
 * Groups a placement's ads, child ads, rules and daily cap, all filled by Gson and read only
 * through getters. splashGids and videoPlayerGids hold further TAdById entries, so the structure
 * nests: each inner entry can carry its own id, ads and rules.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ads and rules of one placement, or of one forum or group when it carries an id.
 */
public class TAdById implements Serializable {
    @SerializedName("id")
    private String id;
    /**
     * The field tads maps to the JSON key "ad".
     */
    @SerializedName("ad")
    private ArrayList<TAd> tads;
    @SerializedName("child_ad")
    private ArrayList<TAd> childAds;
    @SerializedName("rules")
    private TRules rules;
    /**
     * The daily cap is kept as the raw JSON string; readers parse it.
     */
    @SerializedName("max_daily")
    private String maxDaily;
    @SerializedName("splash_gids")
    private ArrayList<TAdById> splashGids;
    @SerializedName("video_player_gids")
    private ArrayList<TAdById> videoPlayerGids;

    public String getId() {
        return id;
    }

    public ArrayList<TAd> getTads() {
        return tads;
    }

    public ArrayList<TAd> getChildAds() {
        return childAds;
    }

    public TRules getRules() {
        return rules;
    }

    public String getMaxDaily() {
        return maxDaily;
    }

    public ArrayList<TAdById> getSplashGids() {
        return splashGids;
    }

    public ArrayList<TAdById> getVideoPlayerGids() {
        return videoPlayerGids;
    }

}
