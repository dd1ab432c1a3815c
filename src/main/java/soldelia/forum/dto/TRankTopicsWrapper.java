/*
 * Status response listing TThread entries read from the JSON key list_hotrank_threads; the list is
 * null when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TRankTopicsWrapper extends TStatusWrapper {
    @SerializedName("list_hotrank_threads")
    private ArrayList<TThread> rankList;

    public ArrayList<TThread> getRankList() {
        return rankList;
    }

    public void setRankList(ArrayList<TThread> rankList) {
        this.rankList = rankList;
    }
}
