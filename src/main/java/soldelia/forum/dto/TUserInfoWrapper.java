/*
 * Extends TStatusWrapper with one TUserInfo read from the member key, not from a key named
 * userInfo.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TUserInfoWrapper extends TStatusWrapper {

    @SerializedName("member")
    private TUserInfo userInfo;

    public TUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(TUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
