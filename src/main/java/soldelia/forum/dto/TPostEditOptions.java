/*
 * Holds the poll settings of a post being edited, carried in TPostEdit's options field. Every
 * field is a String read by Gson from its key, with counts and flags left for callers to parse.
 * Accessors read and replace fields directly with no checks.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPostEditOptions implements Serializable {
    private String expiration;

    /**
     * Maps the same "maxchoices" key that TPoll stores under the lowercase name maxchoices.
     */
    @SerializedName("maxchoices")
    private String maxChoices;

    private String multiple;

    /**
     * Read from "optiontotal"; nothing checks it against the size of TPostEdit's poll option list.
     */
    @SerializedName("optiontotal")
    private String optionTotal;
    /**
     * readperm and visible carry no annotation, so they are filled only from keys spelled exactly
     * like the fields.
     */
    private String readperm;
    private String visible;

    public String getExpiration() {
        return expiration;
    }

    public String getMaxChoices() {
        return maxChoices;
    }

    public String getMultiple() {
        return multiple;
    }

    public String getOptionTotal() {
        return optionTotal;
    }

    public String getReadperm() {
        return readperm;
    }

    public String getVisible() {
        return visible;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setMaxChoices(String maxChoices) {
        this.maxChoices = maxChoices;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setOptionTotal(String optionTotal) {
        this.optionTotal = optionTotal;
    }

    public void setReadperm(String readperm) {
        this.readperm = readperm;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
