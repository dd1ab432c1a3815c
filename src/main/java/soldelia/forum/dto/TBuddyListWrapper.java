/*
 * Extends TStatusWrapper with one TBuddyList read from the key my_buddylist. getBuddyList returns
 * null when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TBuddyListWrapper extends TStatusWrapper{
    @SerializedName("my_buddylist")
    private TBuddyList buddyList;

    public TBuddyList getBuddyList() {
        return buddyList;
    }

    public void setBuddyList(TBuddyList buddyList) {
        this.buddyList = buddyList;
    }
}
