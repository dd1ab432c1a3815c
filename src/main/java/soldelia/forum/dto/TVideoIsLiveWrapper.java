/*
 * Response wrapper whose one field holds the is_live value as a raw string, not a boolean, so
 * callers must interpret the text themselves.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TVideoIsLiveWrapper extends TStatusWrapper {
    @SerializedName("is_live")
    private String isLive;

    public TVideoIsLiveWrapper() {
    }

    public String getIsLive() {
        return this.isLive;
    }

    public void setIsLive(String isLive) {
        this.isLive = isLive;
    }
}
