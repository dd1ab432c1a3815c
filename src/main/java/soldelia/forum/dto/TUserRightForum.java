/*
 * Gives the minimum rights for one forum id, with sub-forums nested as further TUserRightForum
 * objects, so a forum tree of any depth maps onto it.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TUserRightForum implements Serializable {

    private String fid;
    @SerializedName("min_user_right")
    private TUserRightMin minUserRight;
    /**
     * Unlike TUserRightGroup's forums, this list is not initialised. It is null for any forum
     * whose JSON has no subforum key, so walk the tree with a null check.
     */
    @SerializedName("subforum")
    private ArrayList<TUserRightForum> subforums;

    public TUserRightForum()
    {

    }

    public String getFid() {
        return fid;
    }

    public TUserRightMin getMinUserRight() {
        return minUserRight;
    }

    public ArrayList<TUserRightForum> getSubforums() {
        return subforums;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setMinUserRight(TUserRightMin minUserRight) {
        this.minUserRight = minUserRight;
    }

    public void setSubforums(ArrayList<TUserRightForum> subforums) {
        this.subforums = subforums;
    }
}
