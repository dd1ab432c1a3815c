/*
 * Private-message part of a push payload: sender id and name, recipient id, message id,
 * announcement text and an unread value, all held as strings read by Gson.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPushPm implements Serializable {
    @SerializedName("announcement") private String  announcement;
    @SerializedName("from_id")      private String  fromId;
    /**
     * The JSON key "from" fills fromName, while from_id supplies the sender's id.
     */
    @SerializedName("from")         private String  fromName;
    @SerializedName("pmid")         private String  pmId;
    /**
     * No annotation, so Gson matches this field by its own name, pmUnRead.
     */
    private String pmUnRead;
    @SerializedName("to_id")        private String  toId;

    public String getAnnouncement() { return announcement; }
    public String getFromName() { return fromName; }
    public String getFromId() { return fromId; }
    public String getPmId() { return pmId; }
    public String getPmUnRead() { return pmUnRead; }
    public String getToId() { return toId; }

    public void setAnnouncement(String announcement) { this.announcement = announcement; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public void setPmId(String pmId) { this.pmId = pmId; }
    public void setPmUnRead(String pmUnRead) { this.pmUnRead = pmUnRead; }
    public void setToId(String toId) { this.toId = toId; }
}
