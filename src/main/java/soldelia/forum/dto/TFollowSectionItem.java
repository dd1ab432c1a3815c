/*
 * Serializable, Gson-mapped entry in a follow or fan list, holding ids, names, avatar, several
 * status flags and a follower count, all as Strings. Besides plain accessors it edits its own
 * follower count in place: decreaseTotalTotalFollowers and increasementTotalFollowers parse
 * totalFollows, adjust it by one and store it back as text, while isFollowing reads the is_follow
 * flag.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import soldelia.forum.util.AppUtil;

public class TFollowSectionItem implements Serializable {
    @SerializedName("active_fid")
    private String activeFid;

    @SerializedName("active_fname")
    private String activeFname;

    private String avatar;

    @SerializedName("groupid")
    private String groupId;

    @SerializedName("grouptitle")
    private String groupTitle;

    /**
     * A separate key from is_follow; isFollowing reads only is_follow and never this field.
     */
    @SerializedName("has_followed")
    private String hasFollowed;

    @SerializedName("is_blocked")
    private String isBlocked;

    @SerializedName("is_follow")
    private String isFollow;

    @SerializedName("is_new")
    private String isNew;

    @SerializedName("is_vip")
    private String isVip;

    private String status;

    /**
     * Kept as a decimal string; both counter methods require it to parse as an int.
     */
    @SerializedName("total_follows")
    private String totalFollows;

    private String uid;

    private String username;

    public void decreaseTotalTotalFollowers() {
        // Throws NumberFormatException if totalFollows is null or not an integer string. No lower
        // bound is applied: "5" becomes "4" and "0" becomes "-1".
        int t = Integer.parseInt(totalFollows);
        t--;
        this.totalFollows = String.valueOf(t);
    }

    public String getActiveFid() {
        return activeFid;
    }

    public String getActiveFname() {
        return activeFname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public String getHasFollowed() {
        return hasFollowed;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public String getIsFollow() {
        return isFollow;
    }

    public String getIsNew() {
        return isNew;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getStatus() {
        return status;
    }

    public String getTotalFollows() {
        return totalFollows;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public void increasementTotalFollowers() {
        // Same parse, adjust and store cycle as the decrement: "5" becomes "6", and on
        // "2147483647" int arithmetic wraps to "-2147483648".
        int t = Integer.parseInt(totalFollows);
        t++;
        this.totalFollows = String.valueOf(t);
    }

    public boolean isFollowing() {
        // Only the exact string "1" counts as following; a value failing AppUtil.isValidStr
        // short-circuits to false, and any other string such as "0" or "true" also gives false.
        if (AppUtil.isValidStr(isFollow)) {
            return isFollow.equals("1");
        } else {
            return false;
        }
    }

    public void setActiveFid(String activeFid) {
        this.activeFid = activeFid;
    }

    public void setActiveFname(String activeFname) {
        this.activeFname = activeFname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public void setHasFollowed(String hasFollowed) {
        this.hasFollowed = hasFollowed;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTotalFollows(String totalFollows) {
        this.totalFollows = totalFollows;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
