/*
 * A Gson-mapped record of one coin transaction, with every value kept as a String. Fields are
 * public and also have getters and setters.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoinTransaction implements Serializable {

    public String dateline;
    /**
     * These annotations map the keys dateline_str, dateline_time and imageURL onto camelCase
     * fields.
     */
    @SerializedName("dateline_str") public String datelineStr;
    @SerializedName("dateline_time") public String datelineTime;
    public String gid;
    @SerializedName("imageURL") public String imageUrl;
    public String reason;
    /**
     * score and value arrive as text, so any arithmetic needs parsing by the caller, and that
     * parsing fails on non-numeric strings.
     */
    public String score;
    public String sign;
    public String thread;
    public String value;



    public String getDateline() {
        return dateline;
    }

    public String getDatelineStr() {
        return datelineStr;
    }

    public String getDatelineTime() {
        return datelineTime;
    }

    public String getGid() {
        return gid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReason() {
        return reason;
    }

    public String getScore() {
        return score;
    }

    public String getSign() {
        return sign;
    }

    public String getThread() {
        return thread;
    }

    public String getValue() {
        return value;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDatelineStr(String datelineStr) {
        this.datelineStr = datelineStr;
    }

    public void setDatelineTime(String datelineTime) {
        this.datelineTime = datelineTime;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
