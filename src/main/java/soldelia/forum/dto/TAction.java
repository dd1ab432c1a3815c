/*
 * Gson fills type and value from the JSON keys of the same names, both kept as strings.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Where a hot forum entry leads.
 */
public class TAction implements Serializable {
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
}
