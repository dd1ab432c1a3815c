/*
 * Holds one tab of avatar overlays as Gson reads it: a title, image, description, id and
 * availability value, all Strings, plus the TAvatarOverlay entries under overlaylist. Tabs arrive
 * in TAvatarOverlayWrapper's tablist, so the data nests as wrapper, then tab, then overlay.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TAvatarTab implements Serializable {
    @SerializedName("tabimage")
    private String tabImage;
    @SerializedName("tabtitle")
    private String tabTitle;
    /**
     * This list is null, not empty, when overlaylist is absent from the JSON, so check it for null
     * before looping over it.
     */
    @SerializedName("overlaylist")
    private ArrayList<TAvatarOverlay> overlayList;
    @SerializedName("tab_id")
    private String tabId;
    /**
     * tabAvailable keeps the raw string from tabavailable. No boolean conversion happens here, so
     * compare it as text.
     */
    @SerializedName("tabavailable")
    private String tabAvailable;
    @SerializedName("tabdesc")
    private String tabDesc;

    public ArrayList<TAvatarOverlay> getOverlayList() {
        return overlayList;
    }

    public String getTabAvailable() {
        return tabAvailable;
    }

    public String getTabDesc() {
        return tabDesc;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTabImage() {
        return tabImage;
    }

    public String getTabTitle() {
        return tabTitle;
    }

    public void setOverlayList(ArrayList<TAvatarOverlay> overlayList) {
        this.overlayList = overlayList;
    }

    public void setTabAvailable(String tabAvailable) {
        this.tabAvailable = tabAvailable;
    }

    public void setTabDesc(String tabDesc) {
        this.tabDesc = tabDesc;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTabImage(String tabImage) {
        this.tabImage = tabImage;
    }

    public void setTabTitle(String tabTitle) {
        this.tabTitle = tabTitle;
    }
}
