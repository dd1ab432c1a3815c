/*
 * Extends TStatusWrapper with the TCheckConfig read from check_config. getCheckConfig returns null
 * when the response has no such key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TConfigCheckWrapper extends TStatusWrapper {
    @SerializedName("check_config")
    private TCheckConfig checkConfig;

    public TCheckConfig getCheckConfig() {
        return checkConfig;
    }

    public void setCheckConfig(TCheckConfig checkConfig) {
        this.checkConfig = checkConfig;
    }
}
