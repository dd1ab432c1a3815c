/*
 * Holds notification settings as parsed by Gson, one String per notification kind, with no
 * conversion to boolean and no check of the values. newFan and tagUser read the new_fan and
 * tag_user keys. Every other field reads the key of its own name, so renaming a field changes what
 * it parses.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TNotificationSetting implements Serializable {

    /**
     * Each value is left exactly as the JSON gives it, and a key missing from the response leaves
     * its field null.
     */
    private String follow;
    private String gift;
    private String market;
    @SerializedName("new_fan")
    private String newFan;
    private String pm;
    private String quote;
    private String rank;
    private String sub;
    @SerializedName("tag_user")
    private String tagUser;

    public String getFollow() {
        return follow;
    }

    public String getGift() {
        return gift;
    }

    public String getMarket() {
        return market;
    }

    public String getNewFan() {
        return newFan;
    }

    public String getPm() {
        return pm;
    }

    public String getQuote() {
        return quote;
    }

    public String getRank() {
        return rank;
    }

    public String getSub() {
        return sub;
    }

    public String getTagUser() {
        return tagUser;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setNewFan(String newFan) {
        this.newFan = newFan;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public void setTagUser(String tagUser) {
        this.tagUser = tagUser;
    }
}
