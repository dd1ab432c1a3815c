/*
 * Gson fills uid, username and score from the keys of the same names; score stays a string, not a
 * number.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A rating that a moderator gave.
 */
public class TModRate implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("username")
    private String username;
    @SerializedName("score")
    private String score;
}
