/*
 * Holds per-group user rights under "forum_list" and private-message rights under "pm", on top of
 * the inherited status fields.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TForumUserRightWrapper extends TStatusWrapper
{
    @SerializedName("forum_list")
    private ArrayList<TUserRightGroup> forumList;

    @SerializedName("pm")
    private TUserRightForum userRightPM;

    /**
     * Starts forumList empty so callers can iterate it without a null check when the JSON omits
     * the key.
     */
    public TForumUserRightWrapper()
    {
        forumList = new ArrayList<>();
    }

    public ArrayList<TUserRightGroup> getForumList() {
        return forumList;
    }

    public TUserRightForum getUserRightPM() {
        return userRightPM;
    }

    public void setForumList(ArrayList<TUserRightGroup> forumList) {
        this.forumList = forumList;
    }

    public void setUserRightPM(TUserRightForum userRightPM) {
        this.userRightPM = userRightPM;
    }

    /**
     * Prints only forumList; userRightPM and the inherited fields are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TForumUserRightWrapper{");
        sb.append("forumList=").append(forumList);
        sb.append('}');
        return sb.toString();
    }
}
