/*
 * Ranking part of a push payload: a rank value read from the JSON key "rank" into ranking, plus a
 * tid string read by its field name.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPushRank implements Serializable {
    @SerializedName("rank") private String ranking;
    private String tid;

    public String getRanking() {
        return ranking;
    }

    public String getTid() {
        return tid;
    }

    public void setRanking(String ranking) {
        this.ranking = ranking;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
