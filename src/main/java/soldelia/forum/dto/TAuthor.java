/*
 * Holds a post author's profile as Gson reads it from JSON, and every value stays a String, ids
 * and flags included, so callers parse numbers or booleans themselves. A field with
 * @SerializedName takes the snake_case key it names, and the rest take their own field name under
 * Gson's default naming. No field has a default, so any key missing from the JSON leaves that
 * getter returning null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TAuthor implements Serializable {
    private String username;
    private String uid;
    /**
     * avatarThumb and avatarFull come from thumb_avatar and full_avatar. These keys are separate
     * from the plain avatar field below, and each field is filled only by its own key.
     */
    @SerializedName("thumb_avatar")
    private String avatarThumb;
    @SerializedName("full_avatar")
    private String avatarFull;
    private String avatar;
    private String groupid;
    private String grouptitle;
    private String customstatus;
    private String threadauthor;
    /**
     * This field has no annotation, so under Gson's default naming the JSON key must be
     * personalizeStartTime in exactly this camel case, unlike the snake_case keys around it.
     */
    private String personalizeStartTime;
    /**
     * isVip and hasFollow hold the raw JSON text of is_vip and has_followed, not booleans. Any
     * check on them has to match that text exactly and allow for null.
     */
    @SerializedName("is_vip")
    private String isVip;
    @SerializedName("has_followed")
    private String hasFollow;

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarFull() {
        return avatarFull;
    }

    public String getAvatarThumb() {
        return avatarThumb;
    }

    public String getCustomstatus() {
        return customstatus;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getHasFollow() {
        return hasFollow;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getPersonalizeStartTime() {
        return personalizeStartTime;
    }

    public String getThreadauthor() {
        return threadauthor;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarFull(String avatarFull) {
        this.avatarFull = avatarFull;
    }

    public void setAvatarThumb(String avatarThumb) {
        this.avatarThumb = avatarThumb;
    }

    public void setCustomstatus(String customstatus) {
        this.customstatus = customstatus;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
    }

    public void setHasFollow(String hasFollow) {
        this.hasFollow = hasFollow;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setPersonalizeStartTime(String personalizeStartTime) {
        this.personalizeStartTime = personalizeStartTime;
    }

    public void setThreadauthor(String threadauthor) {
        this.threadauthor = threadauthor;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
