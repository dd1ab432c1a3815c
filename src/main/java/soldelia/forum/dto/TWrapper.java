/*
 * Adds the "info" text of an answer to the status fields inherited from TStatusWrapper; Gson fills
 * it and the class only reads it.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer that carries an info text beside its status.
 */
public class TWrapper extends TStatusWrapper {
    @SerializedName("info")
    private String info;

    public String getInfo() {
        return info;
    }

}
