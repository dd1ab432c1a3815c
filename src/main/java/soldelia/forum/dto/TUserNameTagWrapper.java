/*
 * Extends TStatusWrapper with the userlist array as TUserNameTag entries. The field is null, not
 * empty, when the key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TUserNameTagWrapper extends TStatusWrapper {
    @SerializedName("userlist")
    private ArrayList<TUserNameTag> userList;

    public ArrayList<TUserNameTag> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<TUserNameTag> userList) {
        this.userList = userList;
    }
}
