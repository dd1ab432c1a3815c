/*
 * Top-level push message as Gson reads it: message id, type, url and other strings beside three
 * nested parts, a private message, a rank and thread figures. Any nested part whose key is absent
 * from the payload stays null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPushServer implements Serializable {
    @SerializedName("message_id")       private String          messageId;
    @SerializedName("pm")               private TPushPm         pm;
    @SerializedName("rank")             private TPushRank       rank;
    @SerializedName("thread_figures")   private TThreadFigures  threadFigures;
    @SerializedName("type")             private String          type;
    @SerializedName("utv_id")           private String          uTvId;
    /**
     * Starts as an empty string, so a payload without a url key leaves getUrl returning "" instead
     * of null; setUrl(null) can still make it null.
     */
    @SerializedName("url")              private String          url = "";
    /**
     * Unannotated, so matched by its field name utm.
     */
    private String utm;

    public String getMessageId() { return messageId; }
    public TPushPm getPm() { return pm; }
    public TPushRank getRank() { return rank; }
    public TThreadFigures getThreadFigures() { return threadFigures; }
    public String getType() { return type; }
    public String getUrl() { return url; }
    public String getUtm() { return utm; }
    public String getuTvId() { return uTvId; }

    public void setMessageId(String messageId) { this.messageId = messageId; }
    public void setPm(TPushPm pm) { this.pm = pm; }
    public void setRank(TPushRank rank) { this.rank = rank; }
    public void setThreadFigures(TThreadFigures threadFigures) { this.threadFigures = threadFigures; }
    public void setType(String type) { this.type = type; }
    public void setUrl(String url) { this.url = url; }
    public void setUtm(String utm) { this.utm = utm; }
    public void setuTvId(String uTvId) { this.uTvId = uTvId; }
}
