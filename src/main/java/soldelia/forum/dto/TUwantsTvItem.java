/*
 * Holds one uwantstv entry: ids, Facebook link, description, display date, section id, two image
 * URLs and title, all strings mapped from snake_case keys. It lacks the counters and live fields
 * that TUwantsTvDetailsWrapper holds next to the same keys.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TUwantsTvItem implements Serializable {

    /**
     * uwantstv_id and video_id are separate strings, and nothing here ties one to the other.
     */
    @SerializedName("uwantstv_id")
    private String uwantstvId;
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("fb_url")
    private String fbUrl;
    @SerializedName("desc")
    private String desc;
    /**
     * launch_date_display is kept as display text and is not parsed into a date.
     */
    @SerializedName("launch_date_display")
    private String launchDateDisplay;
    @SerializedName("section_id")
    private String sectionId;
    /**
     * small_image_url and medium_image_url give two image sizes. Either may be null, since no
     * field here has a default.
     */
    @SerializedName("small_image_url")
    private String smallImageUrl;
    @SerializedName("medium_image_url")
    private String mediumImageUrl;
    private String title;


    public String getDesc() {
        return desc;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public String getLaunchDateDisplay() {
        return launchDateDisplay;
    }

    public String getMediumImageUrl() {
        return mediumImageUrl;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUwantstvId() {
        return uwantstvId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public void setLaunchDateDisplay(String launchDateDisplay) {
        this.launchDateDisplay = launchDateDisplay;
    }

    public void setMediumImageUrl(String mediumImageUrl) {
        this.mediumImageUrl = mediumImageUrl;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUwantstvId(String uwantstvId) {
        this.uwantstvId = uwantstvId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

}
