/*
 * Carries one name from the JSON key "username"; Gson fills it and the class only reads it back.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A suggested user name.
 */
public class TSuggestUsername implements Serializable {
    @SerializedName("username")
    private String username;

    public String getUsername() {
        return username;
    }

}
