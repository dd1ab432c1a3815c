/*
 * Keeps like and dislike counts as the strings the JSON gives; a caller that needs numbers must
 * parse them, and a missing key leaves null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Counts of likes and dislikes a member has got.
 */
public class TUserReaction implements Serializable {
    @SerializedName("like")
    private String like;
    @SerializedName("dislike")
    private String dislike;

    public String getLike() {
        return like;
    }

    public String getDislike() {
        return dislike;
    }

}
