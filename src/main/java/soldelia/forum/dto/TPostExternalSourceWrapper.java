package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Response wrapper whose payload sits under the JSON key source. The field is null when the
 * response has no source key.
 */
public class TPostExternalSourceWrapper extends TStatusWrapper {
    @SerializedName("source") private TPostExternalSource source;

    // [Start] Getters and Setters
    public TPostExternalSource getSource() { return source; }
    public void setSource(TPostExternalSource source) { this.source = source; }
    // [End] Getters and Setters
}
