/*
 * Gson fills id and name as strings from the keys of the same names; there are no setters, so both
 * stay as parsed.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A reason to report a post.
 */
public class TReportCategory implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
