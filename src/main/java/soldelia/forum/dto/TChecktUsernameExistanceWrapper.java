/*
 * Extends TStatusWrapper with one String read from username_existance and kept as raw text.
 * Callers compare it as text and must handle null when the key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TChecktUsernameExistanceWrapper extends TStatusWrapper {
    @SerializedName("username_existance")
    private String usernameExistance;

    public String getUsernameExistance() {
        return usernameExistance;
    }

    public void setUsernameExistance(String usernameExistance) {
        this.usernameExistance = usernameExistance;
    }
}
