/*
 * Groups the settings read from a check_config object, as held by TConfigCheckWrapper. Scalar
 * values such as focus_pause_milliseconds, admin_expiry_min and hardware_acceleration arrive as
 * Strings, so callers parse them before use. app_update, global_message and tracking_url become
 * nested TAppUpdate, TGlobalMessage and TTrackingUrl objects, and config_list becomes a list of
 * TConfig. No field has a default, so any key left out leaves null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TCheckConfig implements Serializable {
    @SerializedName("focus_pause_milliseconds")
    private String focusPauseMilliseconds;
    @SerializedName("admin_expiry_min")
    private String adminExpiryMin;
    @SerializedName("app_update")
    private TAppUpdate appUpdate;
    @SerializedName("global_message")
    private TGlobalMessage globalMessage;
    @SerializedName("tracking_url")
    private TTrackingUrl trackingUrl;
    @SerializedName("tutorial_url")
    private String tutorialUrl;
    @SerializedName("hardware_acceleration")
    private String hardwareAcceleration;
    /**
     * Each TConfig carries a name, lastmod and lastVersion, each defaulting to "". The list itself
     * is null when config_list is absent.
     */
    @SerializedName("config_list")
    private List<TConfig> configList;

    public String getAdminExpiryMin() {
        return adminExpiryMin;
    }

    public TAppUpdate getAppUpdate() {
        return appUpdate;
    }

    public List<TConfig> getConfigList() {
        return configList;
    }

    public String getFocusPauseMilliseconds() {
        return focusPauseMilliseconds;
    }

    public TGlobalMessage getGlobalMessage() {
        return globalMessage;
    }

    public String getHardwareAcceleration() {
        return hardwareAcceleration;
    }

    public TTrackingUrl getTrackingUrl() {
        return trackingUrl;
    }

    public String getTutorialUrl() {
        return tutorialUrl;
    }

    public void setAdminExpiryMin(String adminExpiryMin) {
        this.adminExpiryMin = adminExpiryMin;
    }

    public void setAppUpdate(TAppUpdate appUpdate) {
        this.appUpdate = appUpdate;
    }

    public void setConfigList(List<TConfig> configList) {
        this.configList = configList;
    }

    public void setFocusPauseMilliseconds(String focusPauseMilliseconds) {
        this.focusPauseMilliseconds = focusPauseMilliseconds;
    }

    public void setGlobalMessage(TGlobalMessage globalMessage) {
        this.globalMessage = globalMessage;
    }

    public void setHardwareAcceleration(String hardwareAcceleration) {
        this.hardwareAcceleration = hardwareAcceleration;
    }

    public void setTrackingUrl(TTrackingUrl trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public void setTutorialUrl(String tutorialUrl) {
        this.tutorialUrl = tutorialUrl;
    }
}
