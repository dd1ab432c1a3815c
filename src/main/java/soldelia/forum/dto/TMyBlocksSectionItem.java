/*
 * Gson fills the user fields from their JSON keys as strings, so online and isBlocked are text
 * flags rather than booleans. Only isBlocked has a setter, so code can change a listed user's
 * block state in place without parsing the list again.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A user in the block list.
 */
public class TMyBlocksSectionItem implements Serializable {
    @SerializedName("uid")
    private String uid;
    @SerializedName("username")
    private String username;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("online")
    private String online;
    @SerializedName("is_blocked")
    private String isBlocked;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getOnline() {
        return online;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

}
