/*
 * Holds a poll as Gson reads it from JSON, with its title, limits, vote state and a list of
 * TPolloptions. TPollWrapper delivers it under the "poll" key. Apart from the option list every
 * field is a String, so counts, flags and the expiration come as unparsed text. Accessors read and
 * replace fields directly, and a key missing from the response leaves its field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TPoll implements Serializable {
    private String enabled;
    private String expiration;

    /**
     * The "expiration_str" key is stored separately from "expiration" above; setting one does not
     * update the other.
     */
    @SerializedName("expiration_str")
    private String expirationStr;
    private String maxchoices;
    private String multiple;

    @SerializedName("poll_title")
    private String pollTitle;
    /**
     * The list is read from the "polloptions" key and handed out by reference, so changes through
     * getPolloptions alter this poll.
     */
    private ArrayList<TPolloptions> polloptions;
    /**
     * Has no annotation, so it is filled only from a key spelled exactly "polloptionsStr"; it is
     * independent of the polloptions list.
     */
    private String polloptionsStr;
    private String visiblepoll;
    private String voted;
    /**
     * Voter count kept as text; callers must parse it before doing arithmetic.
     */
    private String voterscount;

    public String getEnabled() {
        return enabled;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getExpirationStr() {
        return expirationStr;
    }

    public String getMaxchoices() {
        return maxchoices;
    }

    public String getMultiple() {
        return multiple;
    }

    public String getPollTitle() {
        return pollTitle;
    }

    public ArrayList<TPolloptions> getPolloptions() {
        return polloptions;
    }

    public String getPolloptionsStr() {
        return polloptionsStr;
    }

    public String getVisiblepoll() {
        return visiblepoll;
    }

    public String getVoted() {
        return voted;
    }

    public String getVoterscount() {
        return voterscount;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setExpirationStr(String expirationStr) {
        this.expirationStr = expirationStr;
    }

    public void setMaxchoices(String maxchoices) {
        this.maxchoices = maxchoices;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    public void setPollTitle(String pollTitle) {
        this.pollTitle = pollTitle;
    }

    public void setPolloptions(ArrayList<TPolloptions> polloptions) {
        this.polloptions = polloptions;
    }

    public void setPolloptionsStr(String polloptionsStr) {
        this.polloptionsStr = polloptionsStr;
    }

    public void setVisiblepoll(String visiblepoll) {
        this.visiblepoll = visiblepoll;
    }

    public void setVoted(String voted) {
        this.voted = voted;
    }

    public void setVoterscount(String voterscount) {
        this.voterscount = voterscount;
    }
}
