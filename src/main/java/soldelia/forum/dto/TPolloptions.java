/*
 * Holds one poll choice as Gson reads it, used both by TPoll and by TPostEdit. Every field is a
 * String, so the order, vote count and percent are text for callers to parse. Accessors read and
 * replace fields directly with no checks.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPolloptions implements Serializable {

    /**
     * Read from "displayorder"; as text, "10" sorts before "2" unless callers parse it first.
     */
    @SerializedName("displayorder")
    private String displayOrder;
    /**
     * id and value are read from their own keys, while pollOptionId and pollOptionValue come from
     * "polloptionid" and "polloptionvalue". Gson fills each field only from its own key, so a
     * response carrying one pair leaves the other pair null.
     */
    private String id;
    /**
     * The percent from the "percent" key as text.
     */
    private String percent;

    @SerializedName("polloptionid")
    private String pollOptionId;

    @SerializedName("polloptionvalue")
    private String pollOptionValue;
    private String value;
    private String votes;

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getId() {
        return id;
    }

    public String getPercent() {
        return percent;
    }

    public String getPollOptionId() {
        return pollOptionId;
    }

    public String getPollOptionValue() {
        return pollOptionValue;
    }

    public String getValue() {
        return value;
    }

    public String getVotes() {
        return votes;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public void setPollOptionId(String pollOptionId) {
        this.pollOptionId = pollOptionId;
    }

    public void setPollOptionValue(String pollOptionValue) {
        this.pollOptionValue = pollOptionValue;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setVotes(String votes) {
        this.votes = votes;
    }
}
