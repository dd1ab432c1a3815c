/*
 * Extends TStatusWrapper with the details of one uwantstv entry: the share, view, reply and
 * bookmark counters, the live state and live video fields, the Facebook links, the text and image
 * fields, and two related lists. The fields from uwantstv_id through title use the same keys as
 * TUwantsTvItem, so both classes read those parts of the JSON alike. No code here converts one
 * class into the other.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TUwantsTvDetailsWrapper extends TStatusWrapper {

    /**
     * Counters come as strings, so parse them before doing arithmetic. Expect null when a key is
     * missing, since nothing here is initialised.
     */
    private String share;
    private String view;
    private String reply;
    private String bookmark;
    /**
     * is_live is a string flag, not a boolean, and the class fixes no meaning for its values.
     */
    @SerializedName("is_live")
    private String isLive;
    @SerializedName("live_video_url")
    private String liveVideoUrl;
    @SerializedName("live_description")
    private String liveDescription;
    /**
     * The display date is kept as the text under launch_date_display. No date parsing happens
     * here.
     */
    @SerializedName("launch_date_display")
    private String launchDateDisplay;
    @SerializedName("uwantstv_id")
    private String uwantstvId;
    @SerializedName("video_id")
    private String videoId;
    /**
     * fb_video_url and fb_url are two distinct strings, and nothing here relates or checks them.
     */
    @SerializedName("fb_video_url")
    private String fbVideoUrl;
    @SerializedName("fb_url")
    private String fbUrl;
    /**
     * desc has an explicit annotation even though it matches the field name, so renaming the field
     * still reads the same key.
     */
    @SerializedName("desc")
    private String desc;
    @SerializedName("section_id")
    private String sectionId;
    /**
     * Two image sizes are kept side by side, and choosing one is left to the caller.
     */
    @SerializedName("small_image_url")
    private String smallImageUrl;
    @SerializedName("medium_image_url")
    private String mediumImageUrl;
    private String title;
    /**
     * Related uwantstv items reuse TUwantsTvItem, and related threads use TRelatedThread. Both
     * lists are null, not empty, when their keys are missing.
     */
    @SerializedName("related_uwantstv")
    private ArrayList<TUwantsTvItem> relatedUwantstv;
    @SerializedName("related_threads")
    private ArrayList<TRelatedThread> relatedThreads;

    public String getBookmark() {
        return bookmark;
    }

    public String getDesc() {
        return desc;
    }

    public String getFbUrl() {
        return fbUrl;
    }

    public String getFbVideoUrl() {
        return fbVideoUrl;
    }

    public String getIsLive() {
        return isLive;
    }

    public String getLaunchDateDisplay() {
        return launchDateDisplay;
    }

    public String getLiveDescription() {
        return liveDescription;
    }

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public String getMediumImageUrl() {
        return mediumImageUrl;
    }

    public ArrayList<TRelatedThread> getRelatedThreads() {
        return relatedThreads;
    }

    public ArrayList<TUwantsTvItem> getRelatedUwantstv() {
        return relatedUwantstv;
    }

    public String getReply() {
        return reply;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getShare() {
        return share;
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

    public String getView() {
        return view;
    }

    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFbUrl(String fbUrl) {
        this.fbUrl = fbUrl;
    }

    public void setFbVideoUrl(String fbVideoUrl) {
        this.fbVideoUrl = fbVideoUrl;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }

    public void setLaunchDateDisplay(String launchDateDisplay) {
        this.launchDateDisplay = launchDateDisplay;
    }

    public void setLiveDescription(String liveDescription) {
        this.liveDescription = liveDescription;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public void setMediumImageUrl(String mediumImageUrl) {
        this.mediumImageUrl = mediumImageUrl;
    }

    public void setRelatedThreads(ArrayList<TRelatedThread> relatedThreads) {
        this.relatedThreads = relatedThreads;
    }

    public void setRelatedUwantstv(ArrayList<TUwantsTvItem> relatedUwantstv) {
        this.relatedUwantstv = relatedUwantstv;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setShare(String share) {
        this.share = share;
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

    public void setView(String view) {
        this.view = view;
    }
}
