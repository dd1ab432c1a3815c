/*
 * Extends TThread with two extra JSON fields, action and message_type, so one object carries both
 * the thread's data and these two strings.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TFocusTopic extends TThread {
    @SerializedName("action")
    private String action;

    @SerializedName("message_type")
    private String messageType;

    public String getAction() {
        return action;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }
}
