/*
 * Serializable Gson model for one achievement: its id and name, the icons for its on and off
 * states, when it was achieved, and its progress and count figures. Every field is a String, even
 * the counts and flags, so callers must parse them. Fields without an annotation map by their own
 * names.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TAchievement implements Serializable{
    private String id;
    private String name;
    /**
     * Two icon strings, one for each state, taken from "on_icon" and "off_icon".
     */
    @SerializedName("on_icon")
    private String onIcon;
    @SerializedName("off_icon")
    private String offIcon;
    /**
     * The date-time is kept as the raw string and is not parsed.
     */
    @SerializedName("achieve_datetime")
    private String achieveDatetime;
    /**
     * Kept as a String, like achieved, rather than a boolean.
     */
    private String active;
    /**
     * The progress and count figures are all strings; compare them only after parsing.
     */
    @SerializedName("progress_count")
    private String progressCount;
    @SerializedName("achieve_count")
    private String achieveCount;
    @SerializedName("achieved_user_count")
    private String achievedUserCount;
    /**
     * achieved and aim have no annotation, so they map to JSON keys of the same names.
     */
    private String achieved;
    private String aim;

    public String getAchieveCount() {
        return achieveCount;
    }

    public String getAchieveDatetime() {
        return achieveDatetime;
    }

    public String getAchieved() {
        return achieved;
    }

    public String getAchievedUserCount() {
        return achievedUserCount;
    }

    public String getActive() {
        return active;
    }

    public String getAim() {
        return aim;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOffIcon() {
        return offIcon;
    }

    public String getOnIcon() {
        return onIcon;
    }

    public String getProgressCount() {
        return progressCount;
    }

    public void setAchieveCount(String achieveCount) {
        this.achieveCount = achieveCount;
    }

    public void setAchieveDatetime(String achieveDatetime) {
        this.achieveDatetime = achieveDatetime;
    }

    public void setAchieved(String achieved) {
        this.achieved = achieved;
    }

    public void setAchievedUserCount(String achievedUserCount) {
        this.achievedUserCount = achievedUserCount;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public void setAim(String aim) {
        this.aim = aim;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffIcon(String offIcon) {
        this.offIcon = offIcon;
    }

    public void setOnIcon(String onIcon) {
        this.onIcon = onIcon;
    }

    public void setProgressCount(String progressCount) {
        this.progressCount = progressCount;
    }

}
