/*
 * The result arrives as a string, so a check compares it with the text "true" rather than testing
 * a boolean.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of addBuddy: result is "true" when the user was added.
 */
public class TAddBuddy extends TStatusWrapper {
    @SerializedName("result")
    private String result;

    public String getResult() {
        return result;
    }

}
