/*
 * Extends TStatusWrapper with two TFollowSectionList values: the follow list from my_followlist
 * and the fan list from my_fanlist. Either one is null when its key is missing from the response.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TUserFollowingWrapper extends TStatusWrapper {
    @SerializedName("my_followlist")
    private TFollowSectionList myFollowList;
    @SerializedName("my_fanlist")
    private TFollowSectionList myFanList;

    public TFollowSectionList getMyFanList() {
        return myFanList;
    }

    public TFollowSectionList getMyFollowList() {
        return myFollowList;
    }

    public void setMyFanList(TFollowSectionList myFanList) {
        this.myFanList = myFanList;
    }

    public void setMyFollowList(TFollowSectionList myFollowList) {
        this.myFollowList = myFollowList;
    }
}
