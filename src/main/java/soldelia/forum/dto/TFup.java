/*
 * Gson fills the parent's forum id and name from "fid" and "name"; the id stays a string, as
 * elsewhere in these answers.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The parent forum in a navigation path.
 */
public class TFup implements Serializable {
    @SerializedName("fid")
    private String fid;
    @SerializedName("name")
    private String name;

    public String getFid() {
        return fid;
    }

    public String getName() {
        return name;
    }

}
