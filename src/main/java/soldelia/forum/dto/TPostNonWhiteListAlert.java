/*
 * Holds one message string that Gson reads from the JSON key threadmode_change_message; the field
 * is public, so callers can read it directly or through the getter.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPostNonWhiteListAlert implements Serializable {
    @SerializedName("threadmode_change_message")
    public String threadmodeChangeMessage;

    public String getThreadmodeChangeMessage() {
        return threadmodeChangeMessage;
    }

    public void setThreadmodeChangeMessage(String threadmodeChangeMessage) {
        this.threadmodeChangeMessage = threadmodeChangeMessage;
    }
}
