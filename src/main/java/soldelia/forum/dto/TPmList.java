/*
 * Holds one page of a private-message listing as Gson reads it from the "pm_list" object of
 * TPmWrapper. Messages and announcements are both lists of TPm, and the counters and paging values
 * stay as strings for callers to parse. The lists are exposed and replaced by reference through
 * plain accessors with no copies or checks. Any list is null, not empty, when its key is missing
 * from the response.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TPmList implements Serializable {
    /**
     * Uses the same TPm type as the message list, so announcement items take the same keys and
     * getters as ordinary messages.
     */
    private ArrayList<TPm> announcements;
    private String folder;

    @SerializedName("max_pm")
    private String maxPm;
    /**
     * The page number as text from the "page" key; nothing here checks it against the totals
     * below.
     */
    private String page;

    /**
     * Named pm in Java but read from the "pms" key, so JSON must use the plural name to fill it.
     */
    @SerializedName("pms")
    private ArrayList<TPm> pm;

    /**
     * Read from "pm_type" as a list of TPmType, which unlike the other list fields is not a
     * message type.
     */
    @SerializedName("pm_type")
    private ArrayList<TPmType> pmType;

    /**
     * The returned, total and unread counts come from three separate keys, and no rule between
     * them is enforced here.
     */
    @SerializedName("returned_pm")
    private String returnedPm;
    private String to;

    @SerializedName("total_pm")
    private String totalPm;

    @SerializedName("unread_pm")
    private String unreadPm;

    public ArrayList<TPm> getAnnouncements() {
        return announcements;
    }

    public String getFolder() {
        return folder;
    }

    public String getMaxPm() {
        return maxPm;
    }

    public String getPage() {
        return page;
    }

    public ArrayList<TPm> getPm() {
        return pm;
    }

    public ArrayList<TPmType> getPmType() {
        return pmType;
    }

    public String getReturnedPm() {
        return returnedPm;
    }

    public String getTo() {
        return to;
    }

    public String getTotalPm() {
        return totalPm;
    }

    public String getUnreadPm() {
        return unreadPm;
    }

    public void setAnnouncements(ArrayList<TPm> announcements) {
        this.announcements = announcements;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setMaxPm(String maxPm) {
        this.maxPm = maxPm;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPm(ArrayList<TPm> pm) {
        this.pm = pm;
    }

    public void setPmType(ArrayList<TPmType> pmType) {
        this.pmType = pmType;
    }

    public void setReturnedPm(String returnedPm) {
        this.returnedPm = returnedPm;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotalPm(String totalPm) {
        this.totalPm = totalPm;
    }

    public void setUnreadPm(String unreadPm) {
        this.unreadPm = unreadPm;
    }
}
