/*
 * Holds link preview data for a post as Gson reads it: the title, image, description, a whitelist
 * flag and an alert object for links off the whitelist. The fields are public as well as having
 * getters and setters, so code can change them directly.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TPostExternalSource implements Serializable {
    /**
     * Read from the "desc" key, not "description".
     */
    @SerializedName("desc")
    public String description;
    public String image;

    /**
     * The "is_url_in_white_list" flag as unparsed text, stored apart from nonWhiteListAlert.
     * Nothing here ties the alert's presence to the flag's value.
     */
    @SerializedName("is_url_in_white_list")
    public String isUrlInWhiteList;

    @SerializedName("non_white_list_alert")
    public TPostNonWhiteListAlert nonWhiteListAlert;
    public String title;

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getIsUrlInWhiteList() {
        return isUrlInWhiteList;
    }

    public TPostNonWhiteListAlert getNonWhiteListAlert() {
        return nonWhiteListAlert;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIsUrlInWhiteList(String isUrlInWhiteList) {
        this.isUrlInWhiteList = isUrlInWhiteList;
    }

    public void setNonWhiteListAlert(TPostNonWhiteListAlert nonWhiteListAlert) {
        this.nonWhiteListAlert = nonWhiteListAlert;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
