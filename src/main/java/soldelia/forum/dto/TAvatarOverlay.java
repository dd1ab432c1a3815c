/*
 * Holds one avatar overlay entry as Gson reads it from a TAvatarTab's overlaylist. All six values
 * are Strings mapped from the keys in the annotations. None has a default, so an absent key leaves
 * the field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TAvatarOverlay implements Serializable {
    @SerializedName("overlayicon")
    private String overlayIcon;
    /**
     * Uses the same key name, tab_id, that TAvatarTab uses for its own id. Nothing in this class
     * checks that the two values match.
     */
    @SerializedName("tab_id")
    private String tabId;
    @SerializedName("overlayimage")
    private String overlayImage;
    @SerializedName("overlay_id")
    private String overlayId;
    @SerializedName("overlayname")
    private String overlayName;
    /**
     * originalAvatar is read from its own key, independent of overlayImage and overlayIcon.
     * Setting one of them never changes the others.
     */
    @SerializedName("original_avatar")
    private String originalAvatar;

    public String getOriginalAvatar() {
        return originalAvatar;
    }

    public String getOverlayIcon() {
        return overlayIcon;
    }

    public String getOverlayId() {
        return overlayId;
    }

    public String getOverlayImage() {
        return overlayImage;
    }

    public String getOverlayName() {
        return overlayName;
    }

    public String getTabId() {
        return tabId;
    }

    public void setOriginalAvatar(String originalAvatar) {
        this.originalAvatar = originalAvatar;
    }

    public void setOverlayIcon(String overlayIcon) {
        this.overlayIcon = overlayIcon;
    }

    public void setOverlayId(String overlayId) {
        this.overlayId = overlayId;
    }

    public void setOverlayImage(String overlayImage) {
        this.overlayImage = overlayImage;
    }

    public void setOverlayName(String overlayName) {
        this.overlayName = overlayName;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }
}
