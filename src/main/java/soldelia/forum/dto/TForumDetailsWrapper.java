/*
 * Wraps a single forum's details under "forum_details", together with a default thread mode, on
 * top of the status fields inherited from TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TForumDetailsWrapper extends TStatusWrapper
{
    /**
     * Has no annotation, so Gson reads it from an "expiryTime" key; if the key is absent it stays
     * 0.
     */
    private long expiryTime;

    @SerializedName("forum_details")
    private TForum forumDetails;

    @SerializedName("user_default_thread_mode_all")
    private String userDefaultThreadModeAll;

    public long getExpiryTime()
    {
        return expiryTime;
    }

    public TForum getForumDetails() {
        return forumDetails;
    }

    public String getUserDefaultThreadModeAll() {
        return userDefaultThreadModeAll;
    }

    public void setExpiryTime(long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public void setForumDetails(TForum forumDetails) {
        this.forumDetails = forumDetails;
    }

    public void setUserDefaultThreadModeAll(String userDefaultThreadModeAll) {
        this.userDefaultThreadModeAll = userDefaultThreadModeAll;
    }
}
