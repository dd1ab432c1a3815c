/*
 * Both fields stay strings, so checking the switch means comparing value with the text "1"; "true"
 * or a missing value does not match.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A feature switch: value "1" turns it on.
 */
public class TFeature implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

}
