/*
 * Holds one uwantstv thread summary: id, subject, cover image, author id and name, avatar, live
 * flag and duration, each a string read from its JSON key. Every field except subject carries
 * @SerializedName, so only subject's key depends on its Java field name.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TUwantsTvThread implements Serializable {

    @SerializedName("id")
    private String id;
    private String subject;
    /**
     * The keys full_coverimage and authorid do not follow the camel-case field names, so keep
     * these annotations when renaming the fields.
     */
    @SerializedName("full_coverimage")
    private String fullCoverImage;
    @SerializedName("authorid")
    private String authorId;
    @SerializedName("author")
    private String author;
    @SerializedName("avatar")
    private String avatar;
    /**
     * is_live and duration are strings. duration is not parsed into a number or a time here.
     */
    @SerializedName("is_live")
    private String isLive;
    @SerializedName("duration")
    private String duration;

    public String getAuthor() {
        return author;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getDuration() {
        return duration;
    }

    public String getFullCoverImage() {
        return fullCoverImage;
    }

    public String getId() {
        return id;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getSubject() {
        return subject;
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

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFullCoverImage(String fullCoverImage) {
        this.fullCoverImage = fullCoverImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
