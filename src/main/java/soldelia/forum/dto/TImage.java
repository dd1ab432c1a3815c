/*
 * Serializable record for one image as received in JSON, holding its id, a thumbnail id, several
 * path variants, place data and reaction data. Annotations map snake_case keys onto camelCase
 * fields, so "zoom_thumb_path" fills zoomThumbPath, while pid, latlng and location bind by
 * identical names. The two reaction fields use the same keys and types as in TImageReaction.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TImage implements Serializable {
    private String pid;
    @SerializedName("thumb_pid")
    private String thumbPid;
    private String latlng;
    private String location;
    /**
     * The "full_path" key binds to fullpath with a lowercase p, so the accessor is getFullpath,
     * unlike getFullPath in TImageReaction.
     */
    @SerializedName("full_path")
    private String fullpath;
    @SerializedName("thumb_path")
    private String thumbPath;
    @SerializedName("zoom_thumb_path")
    private String zoomThumbPath;
    @SerializedName("reaction_by_user")
    private String reactionByUser;
    /**
     * The element type is shared with TImageReaction, so both classes deserialize the same
     * "reaction_list" shape; an absent key leaves this null instead of an empty list.
     */
    @SerializedName("reaction_list")
    private ArrayList<TPostReactionElement> reactionList;

    public String getFullpath() {
        return fullpath;
    }

    public String getLatlng() {
        return latlng;
    }

    public String getLocation() {
        return location;
    }

    public String getPid() {
        return pid;
    }

    public String getReactionByUser() {
        return reactionByUser;
    }

    public ArrayList<TPostReactionElement> getReactionList() {
        return reactionList;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getThumbPid() {
        return thumbPid;
    }

    public String getZoomThumbPath() {
        return zoomThumbPath;
    }

    public void setFullpath(String fullpath) {
        this.fullpath = fullpath;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setReactionByUser(String reactionByUser) {
        this.reactionByUser = reactionByUser;
    }

    public void setReactionList(ArrayList<TPostReactionElement> reactionList) {
        this.reactionList = reactionList;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setThumbPid(String thumbPid) {
        this.thumbPid = thumbPid;
    }

    public void setZoomThumbPath(String zoomThumbPath) {
        this.zoomThumbPath = zoomThumbPath;
    }
}
