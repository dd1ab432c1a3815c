/*
 * Gson fills id and name from the keys of the same names, both as strings.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A reason that a moderator gives.
 */
public class TModReason implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
}
