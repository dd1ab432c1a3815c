/*
 * Holds one notification as parsed by Gson: author and avatar, timestamps in two forms, read and
 * unread markers, push title and content, a default message, and a type and url. The TYPE_
 * constants list the type strings this code names, but nothing in the class compares type against
 * them. The six-argument constructor fills only some of the fields. Every flag and count stays a
 * String that callers must interpret.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TNotification implements Serializable {

    /**
     * Type string values; setType accepts any string, so these are not enforced here.
     */
    public static final String TYPE_ACHIEVEMENT = "achievement";
    public static final String TYPE_FOLLOW = "follow";
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_HOTRANK = "hotrank";
    public static final String TYPE_MARKETING = "marketing";
    public static final String TYPE_NEW_FAN = "new_fan";
    public static final String TYPE_PM = "pm";
    public static final String TYPE_QUOTE = "quote";
    public static final String TYPE_SUB = "subscription";
    public static final String TYPE_TAG_USER = "tag_user";

    private String author;
    @SerializedName("authorid")
    private String authorId;
    private String avatar;
    /**
     * dateTimeStr and dateTime map two separate keys, datetime_str and datetime, and are kept
     * independently; neither is parsed into a date here.
     */
    @SerializedName("datetime_str")
    private String dateTimeStr;
    @SerializedName("datetime")
    private String dateTime;
    /**
     * fid, fname and tid carry no annotation and come from keys of the same names.
     */
    private String fid;
    private String fname;
    /**
     * The JSON key is _id with a leading underscore, so the field needs this annotation to be
     * filled.
     */
    @SerializedName("_id")
    private String id;
    /**
     * Read state is kept as a raw String under is_read, with no boolean conversion, so callers
     * decide which values count as read.
     */
    @SerializedName("is_read")
    private String isread;
    @SerializedName("pm_unread")
    private String pmUnread;
    @SerializedName("push_title")
    private String pushTitle;
    @SerializedName("push_content")
    private String pushContent;
    @SerializedName("default_message")
    private String defaultMessage;
    private String replies;
    private String tid;
    private String type;
    private String url;

    /**
     * Sets only id, type, pushTitle, url, dateTimeStr and isread; author, tid, fid, pushContent
     * and the rest stay null until their setters run. With no no-argument constructor, Gson builds
     * parsed instances without calling this one, so none of these assignments apply to parsed
     * objects.
     */
    public TNotification(String id, String type, String pushTitle, String url, String dateTimeStr,
                         String isread) {
        this.id = id;
        this.type = type;
        this.pushTitle = pushTitle;
        this.isread = isread;
        this.dateTimeStr = dateTimeStr;
        this.url = url;

    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDateTimeStr() {
        return dateTimeStr;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }

    public String getFid() {
        return fid;
    }

    public String getFname() {
        return fname;
    }

    public String getId() {
        return id;
    }

    public String getIsread() {
        return isread;
    }

    public String getPmUnread() {
        return pmUnread;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getReplies() {
        return replies;
    }

    public String getTid() {
        return tid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDateTimeStr(String dateTimeStr) {
        this.dateTimeStr = dateTimeStr;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setPmUnread(String pmUnread) {
        this.pmUnread = pmUnread;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public void setPushTitle(String pushTitle) {
        this.pushTitle = pushTitle;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
