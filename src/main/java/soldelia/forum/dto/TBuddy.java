/*
 * Holds one buddy entry as Gson reads it from a TBuddyList's buddies array. Every field starts as
 * an empty string, so a TBuddy built in code, or read from JSON that leaves a key out, returns ""
 * rather than null from that getter. Only is_vip and dateline_str have explicit keys; every other
 * field is read under its own name, ga_from included.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Silences every warning the tool recognises, for the whole class.
 */
@SuppressWarnings("ALL")
public class TBuddy implements Serializable {
    @SerializedName("is_vip")
    private String isVip = "";
    private String fromTid = "";
    private String fromFid = "";
    /**
     * ga_from keeps its underscore because, without an annotation, the field name itself is the
     * JSON key.
     */
    private String ga_from = "";
    private String grouptitle = "";
    private String groupid = "";
    private String online = "";
    /**
     * datelineStr comes from dateline_str and is kept apart from dateline below. They are separate
     * keys, and neither is computed from the other.
     */
    @SerializedName("dateline_str")
    private String datelineStr = "";
    private String dateline = "";
    private String status = "";
    private String desc = "";
    private String avatar = "";
    private String username = "";
    private String uid = "";
    /**
     * num is a String like the other fields, so parse it before any arithmetic. Expect "" when the
     * key was absent, which Integer.parseInt rejects with NumberFormatException.
     */
    private String num = "";

    public String getAvatar() {
        return avatar;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDatelineStr() {
        return datelineStr;
    }

    public String getDesc() {
        return desc;
    }

    public String getFromFid() {
        return fromFid;
    }

    public String getFromTid() {
        return fromTid;
    }

    public String getGa_from() {
        return ga_from;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getGrouptitle() {
        return grouptitle;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getNum() {
        return num;
    }

    public String getOnline() {
        return online;
    }

    public String getStatus() {
        return status;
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

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDatelineStr(String datelineStr) {
        this.datelineStr = datelineStr;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFromFid(String fromFid) {
        this.fromFid = fromFid;
    }

    public void setFromTid(String fromTid) {
        this.fromTid = fromTid;
    }

    public void setGa_from(String ga_from) {
        this.ga_from = ga_from;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setGrouptitle(String grouptitle) {
        this.grouptitle = grouptitle;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
