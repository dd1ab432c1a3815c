/*
 * Groups the TUserRightForum entries of one gid, read from the forum key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TUserRightGroup implements Serializable {

    private String gid;
    @SerializedName("forum")
    private ArrayList<TUserRightForum> forums;

    /**
     * Starts with an empty list, so a group without a forum key yields an empty list rather than
     * null.
     */
    public TUserRightGroup() {
        forums = new ArrayList<>();
    }

    public ArrayList<TUserRightForum> getForums() {
        return forums;
    }

    public String getGid() {
        return gid;
    }

    public void setForums(ArrayList<TUserRightForum> forums) {
        this.forums = forums;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
