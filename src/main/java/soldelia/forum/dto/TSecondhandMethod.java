/*
 * Gson fills name and value as strings from the keys of the same names; with no setters, a method
 * stays as the server sent it.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A trade method of a second-hand forum.
 */
public class TSecondhandMethod implements Serializable {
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
