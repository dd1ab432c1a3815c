/*
 * Extends TUserInfoWrapper, so the member info comes from the parent's fields, and adds
 * user_profile and is_buddy. is_buddy stays a string rather than a boolean.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of getUserInfo: the member info, and the profile in its short form with whether the user is a
 * buddy.
 */
public class TProfile extends TUserInfoWrapper {
    @SerializedName("user_profile")
    private TUserInfo user_profile;
    @SerializedName("is_buddy")
    private String is_buddy;

    public TUserInfo getUser_profile() {
        return user_profile;
    }

    public String getIs_buddy() {
        return is_buddy;
    }

}
