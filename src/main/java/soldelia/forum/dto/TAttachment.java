/*
 * Holds one attachment, mixing fields Gson fills from the server (aid, filename, isimage,
 * fullpath, thumbpath, latlng) with fields only code sets (id, the local image and video paths,
 * the location text and four flags). Fields without @SerializedName are not transient, so Gson and
 * Java serialization still carry them under their field names. isImage stays the server's text, so
 * readers compare strings rather than test a boolean.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * An attachment of a post: a local picture or video being posted, or a remote file of a post.
 */
public class TAttachment implements Serializable {
    /**
     * Set in code through setId; it is kept apart from the server's aid.
     */
    private String id;
    @SerializedName("aid")
    private String aid;
    @SerializedName("filename")
    private String fileName;
    @SerializedName("isimage")
    private String isImage;
    @SerializedName("fullpath")
    private String fullPath;
    @SerializedName("thumbpath")
    private String thumbPath;
    private String imagePath;
    /**
     * A video attachment keeps its video file and its cover image as two separate local paths.
     */
    private String videoAttachVideoPath;
    private String videoAttachCoverPath;
    private String locationStr;
    /**
     * Has a setter but no getter, so once set it is read back only when the object is serialized.
     */
    @SerializedName("latlng")
    private String latlng;
    /**
     * The four flags start false and change only through their setters.
     */
    private boolean showLocation;
    private boolean isFromCamera;
    private boolean drawn;
    private boolean hasMoreThanOneFrame;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getIsImage() {
        return isImage;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * fullPath and thumbPath have setters as well, so code may overwrite what the server sent.
     */
    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoAttachVideoPath() {
        return videoAttachVideoPath;
    }

    public void setVideoAttachVideoPath(String videoAttachVideoPath) {
        this.videoAttachVideoPath = videoAttachVideoPath;
    }

    public String getVideoAttachCoverPath() {
        return videoAttachCoverPath;
    }

    public void setVideoAttachCoverPath(String videoAttachCoverPath) {
        this.videoAttachCoverPath = videoAttachCoverPath;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setLatlng(String latlng) {
        this.latlng = latlng;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public boolean isFromCamera() {
        return isFromCamera;
    }

    public void setIsFromCamera(boolean isFromCamera) {
        this.isFromCamera = isFromCamera;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public boolean isHasMoreThanOneFrame() {
        return hasMoreThanOneFrame;
    }

    public void setHasMoreThanOneFrame(boolean hasMoreThanOneFrame) {
        this.hasMoreThanOneFrame = hasMoreThanOneFrame;
    }

}
