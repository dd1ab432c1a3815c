package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * User search hit. Only is_buddy is annotated, so the other keys follow the field names.
 */
public class TSearchUser implements Serializable {
    /**
     * Bound to "is_buddy" and kept as a String, not a boolean. Compare its text rather than
     * testing it as a flag.
     */
    @SerializedName("is_buddy")
    private String isBuddy;
    /**
     * found is a String too, not a number or boolean.
     */
    private String found;
    private String uid;

    private String username;
    private String avatar;

    /**
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * @return the found
     */
    public String getFound() {
        return found;
    }

    /**
     * @return the isBuddy
     */
    public String getIsBuddy() {
        return isBuddy;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @return the username
     */
    public String getUsername() {
        return username;
    }

    /**
     * @param avatar
     *            the avatar to set
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * @param found
     *            the found to set
     */
    public void setFound(String found) {
        this.found = found;
    }

    /**
     * @param isBuddy
     *            the isBuddy to set
     */
    public void setIsBuddy(String isBuddy) {
        this.isBuddy = isBuddy;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @param username
     *            the username to set
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
