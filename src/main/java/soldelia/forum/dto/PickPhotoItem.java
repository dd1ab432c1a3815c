/*
 * Serializable holder for one photo the user can pick. It stores the photo's file path, thumbnail
 * path and image id, flags for a broken image, a multi-frame image and camera origin, and optional
 * location text and coordinates. Every field is public and also has a getter and setter.
 */
package soldelia.forum.dto;

import java.io.Serializable;

/**
 * PickPhotoItem stores the path information of a photo that can be picked.
 */
public class PickPhotoItem implements Serializable{
    public String sdcardPath;
    public String thumbnailPath;
    public long   imageID;
    /**
     * Starts false explicitly; the other boolean flags are also false by Java default.
     */
    public boolean isImageBroken = false;
    public boolean hasMoreThanOneFrame;

    public boolean isFromCamera;

    /**
     * Nothing links this flag to locationStr, latitude or longitude; each is set on its own, and
     * the coordinates default to 0.0.
     */
    public boolean showLocation;
    public String locationStr;
    public double latitude;
    public double longitude;

    public long getImageID() {
        return imageID;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationStr() {
        return locationStr;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getSdcardPath() {
        return sdcardPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }


    public boolean isFromCamera() {
        return isFromCamera;
    }

    public boolean isHasMoreThanOneFrame() {
        return hasMoreThanOneFrame;
    }

    public boolean isImageBroken() {
        return isImageBroken;
    }

    public boolean isShowLocation() {
        return showLocation;
    }

    /**
     * setFromCamera and setIsFromCamera both write the same isFromCamera field.
     */
    public void setFromCamera(boolean fromCamera) {
        isFromCamera = fromCamera;
    }

    public void setHasMoreThanOneFrame(boolean hasMoreThanOneFrame) {
        this.hasMoreThanOneFrame = hasMoreThanOneFrame;
    }

    public void setImageBroken(boolean imageBroken) {
        isImageBroken = imageBroken;
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public void setIsFromCamera(boolean isFromCamera) {
        this.isFromCamera = isFromCamera;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLocationStr(String locationStr) {
        this.locationStr = locationStr;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSdcardPath(String sdcardPath) {
        this.sdcardPath = sdcardPath;
    }

    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public PickPhotoItem() {
    }

    /**
     * The location fields and the broken-image flag keep their defaults: null text, 0.0
     * coordinates, showLocation false and isImageBroken false.
     */
    public PickPhotoItem(String sdcardPath, String thumbnailPath, long imageID, boolean isFromCamera, boolean hasMoreThanOneFrame) {
        this.sdcardPath         = sdcardPath;
        this.thumbnailPath      = thumbnailPath;
        this.imageID            = imageID;
        this.isFromCamera       = isFromCamera;
        this.hasMoreThanOneFrame = hasMoreThanOneFrame;
    }
}
