/*
 * Holds one page of a buddy list as Gson reads it: from, to, total_buddies, returned_buddies and
 * page, all as Strings, plus the TBuddy entries. Nothing here ties the counts to buddies.size() or
 * checks from against to, so each value is only what the JSON sent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TBuddyList {
    @SerializedName("from")
    private String from;
    @SerializedName("to")
    private String to;
    @SerializedName("total_buddies")
    private String totalBuddies;
    @SerializedName("returned_buddies")
    private String returnedBuddies;
    @SerializedName("page")
    private String page;
    /**
     * Null when the buddies key is missing, so check before iterating. Each entry keeps TBuddy's
     * "" default for any key it omits.
     */
    @SerializedName("buddies")
    private List<TBuddy> buddies;

    public List<TBuddy> getBuddies() {
        return buddies;
    }

    public String getFrom() {
        return from;
    }

    public String getPage() {
        return page;
    }

    public String getReturnedBuddies() {
        return returnedBuddies;
    }

    public String getTo() {
        return to;
    }

    public String getTotalBuddies() {
        return totalBuddies;
    }

    public void setBuddies(List<TBuddy> buddies) {
        this.buddies = buddies;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setReturnedBuddies(String returnedBuddies) {
        this.returnedBuddies = returnedBuddies;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotalBuddies(String totalBuddies) {
        this.totalBuddies = totalBuddies;
    }
}
