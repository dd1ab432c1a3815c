/*
 * Holds one private message as Gson reads it from a JSON response. TPmList carries lists of it,
 * and TPmPrepareWrapper and TPmViewWrapper each carry a single one. Every field is a String, so
 * ids, counts, timestamps and flags arrive as raw text and any parsing is left to callers. Gson's
 * String adapter also stores a JSON number or boolean as its text. A field with @SerializedName
 * takes the named key, the rest take the key spelled like the field, and a key absent from the
 * response leaves its field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPm implements Serializable {

    private String announce;
    private String avatar;
    /**
     * Filled from the "dateline" key despite the field's spelling. dateLineStr below reads
     * "dateline_str", so the raw value and the display text are stored apart and are not kept in
     * step.
     */
    @SerializedName("dateline")
    private String dataLine;

    @SerializedName("dateline_str")
    private String dateLineStr;
    /**
     * id and pmid (below) come from two distinct keys, "id" and "pmid". Nothing here links them,
     * so one can be null while the other is set.
     */
    private String id;

    /**
     * Kept as text, not a boolean, so callers compare the string themselves; a response without
     * "is_new" leaves it null rather than false.
     */
    @SerializedName("is_new")
    private String isNew;
    private String message;

    /**
     * Read from "message_html", separate from the plain "message" key above; a setter on either
     * leaves the other unchanged.
     */
    @SerializedName("message_html")
    private String messageHtml;

    @SerializedName("msgfrom")
    private String msgFrom;

    /**
     * The sender's and recipient's ids, names and vip flags are six independent keys, so a partial
     * response can give a name without its id.
     */
    @SerializedName("msgfromid")
    private String msgFromId;

    @SerializedName("msgfrom_is_vip")
    private String msgFromIsVip;

    @SerializedName("msgto")
    private String msgTo;

    @SerializedName("msgtoid")
    private String msgToId;

    @SerializedName("msgto_is_vip")
    private String msgToIsVip;

    private String num;
    private String pmid;

    /**
     * Maps the "reportpost_handled" key; like the other flags it is stored as unparsed text.
     */
    @SerializedName("reportpost_handled")
    private String reportpostHandled;

    private String subject;

    public String getAnnounce() {
        return announce;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDataLine() {
        return dataLine;
    }

    public String getDateLineStr() {
        return dateLineStr;
    }

    public String getId() {
        return id;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageHtml() {
        return messageHtml;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public String getMsgFromId() {
        return msgFromId;
    }

    public String getMsgFromIsVip() {
        return msgFromIsVip;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public String getMsgToId() {
        return msgToId;
    }

    public String getMsgToIsVip() {
        return msgToIsVip;
    }

    public String getNum() {
        return num;
    }

    public String getPmid() {
        return pmid;
    }

    public String getReportpostHandled() {
        return reportpostHandled;
    }

    public String getSubject() {
        return subject;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDataLine(String dataLine) {
        this.dataLine = dataLine;
    }

    public void setDateLineStr(String dateLineStr) {
        this.dateLineStr = dateLineStr;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageHtml(String messageHtml) {
        this.messageHtml = messageHtml;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public void setMsgFromId(String msgFromId) {
        this.msgFromId = msgFromId;
    }

    public void setMsgFromIsVip(String msgFromIsVip) {
        this.msgFromIsVip = msgFromIsVip;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public void setMsgToId(String msgToId) {
        this.msgToId = msgToId;
    }

    public void setMsgToIsVip(String msgToIsVip) {
        this.msgToIsVip = msgToIsVip;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPmid(String pmid) {
        this.pmid = pmid;
    }

    public void setReportpostHandled(String reportpostHandled) {
        this.reportpostHandled = reportpostHandled;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
