/*
 * Holds four settings read from a setting_list object, each left as a String: entered_threadlist,
 * entered_viewthread, immunity_timeinterval and max_suggestion_times. Nothing here parses or
 * bounds them. A caller that treats them as numbers must parse each one and handle null when a key
 * is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TConfigRecommendBookmark implements Serializable {
    @SerializedName("entered_threadlist")
    private String enteredThreadlist;
    @SerializedName("entered_viewthread")
    private String enteredViewthread;
    /**
     * immunityTimeInterval carries only text. A value such as "3600" becomes a number only after
     * Integer.parseInt, and this class sets no unit for it.
     */
    @SerializedName("immunity_timeinterval")
    private String immunityTimeInterval;
    @SerializedName("max_suggestion_times")
    private String maxSuggestionTimes;

    public String getEnteredThreadlist() {
        return enteredThreadlist;
    }

    public String getEnteredViewthread() {
        return enteredViewthread;
    }

    public String getImmunityTimeInterval() {
        return immunityTimeInterval;
    }

    public String getMaxSuggestionTimes() {
        return maxSuggestionTimes;
    }

    public void setEnteredThreadlist(String enteredThreadlist) {
        this.enteredThreadlist = enteredThreadlist;
    }

    public void setEnteredViewthread(String enteredViewthread) {
        this.enteredViewthread = enteredViewthread;
    }

    public void setImmunityTimeInterval(String immunityTimeInterval) {
        this.immunityTimeInterval = immunityTimeInterval;
    }

    public void setMaxSuggestionTimes(String maxSuggestionTimes) {
        this.maxSuggestionTimes = maxSuggestionTimes;
    }
}
