/*
 * Gson fills url from the key "url"; it is null when the key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A smiley of a redeem store item.
 */
public class TSmiley implements Serializable {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

}
