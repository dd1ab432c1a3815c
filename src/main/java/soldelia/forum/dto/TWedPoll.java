/*
 * Holds one poll topic as parsed by Gson: author, forum and thread ids, media type, message, cover
 * thumbnail and counters. Most fields map by their Java name; only mediaType and thumbCoverImage
 * take snake_case keys through @SerializedName.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TWedPoll implements Serializable {
    /**
     * A nested author object, parsed as a whole TAuthor; it stays null when the key is absent.
     */
    private TAuthor author;
    private String fid;
    private String gid;
    @SerializedName("media_type")
    private String mediaType;
    private String message;
    /**
     * Replies and views are strings that keep the JSON text exactly, so arithmetic needs parsing
     * first.
     */
    private String replies;
    private String subject;
    /**
     * Bound to the thumb_coverimage key, whose spelling differs from the Java name by more than
     * the casing.
     */
    @SerializedName("thumb_coverimage")
    private String thumbCoverImage;
    private String tid;
    private String type;
    private String views;

    public TWedPoll() {
    }

    public TAuthor getAuthor() {
        return this.author;
    }

    public String getFid() {
        return this.fid;
    }

    public String getGid() {
        return this.gid;
    }

    public String getMediaType() {
        return this.mediaType;
    }

    public String getMessage() {
        return this.message;
    }

    public String getReplies() {
        return this.replies;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getThumbCoverImage() {
        return this.thumbCoverImage;
    }

    public String getTid() {
        return this.tid;
    }

    public String getType() {
        return this.type;
    }

    public String getViews() {
        return this.views;
    }

    public void setAuthor(TAuthor author) {
        this.author = author;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setThumbCoverImage(String thumbCoverImage) {
        this.thumbCoverImage = thumbCoverImage;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViews(String views) {
        this.views = views;
    }
}
