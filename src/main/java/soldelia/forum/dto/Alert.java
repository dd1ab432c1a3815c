/*
 * Gson fills title and body from the JSON keys of the same names; with no setters, parsing is the
 * only way to set them.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Title and text of a push message.
 */
public class Alert implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

}
