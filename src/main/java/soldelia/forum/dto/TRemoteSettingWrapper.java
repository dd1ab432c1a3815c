/*
 * Status response whose TRemoteSetting is read from the JSON key remote_settings; the accessors
 * use the singular names getRemoteSetting and setRemoteSetting.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TRemoteSettingWrapper extends TStatusWrapper {
    @SerializedName("remote_settings")
    private TRemoteSetting remoteSettings;

    public TRemoteSetting getRemoteSetting() {
        return remoteSettings;
    }

    public void setRemoteSetting(TRemoteSetting remoteSettings) {
        this.remoteSettings = remoteSettings;
    }
}
