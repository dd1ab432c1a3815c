/*
 * Holds a list of message strings from message_list and a day span from timespan_in_days, both
 * filled by Gson.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TReminderItem implements Serializable {
    @SerializedName("message_list")
    private ArrayList<String> messageList;

    /**
     * Held as a string, so callers must parse it before using it as a number of days.
     */
    @SerializedName("timespan_in_days")
    private String timespanInDays;

    // [Start] Getters and Setters
    public ArrayList<String> getMessageList() {
        return messageList;
    }

    public String getTimespanInDays() {
        return timespanInDays;
    }

    public void setMessageList(ArrayList<String> messageList) {
        this.messageList = messageList;
    }

    public void setTimespanInDays(String timespanInDays) {
        this.timespanInDays = timespanInDays;
    }
    // [End] Getters and Setters
}
