/*
 * Gson fills key and value from the JSON keys of the same names; without setters, parsing is the
 * only way to set them.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A key-value pair for ad targeting.
 */
public class TDfpKv implements Serializable {
    @SerializedName("key")
    private String key;
    @SerializedName("value")
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
