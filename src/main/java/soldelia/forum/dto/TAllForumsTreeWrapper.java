/*
 * Extends TStatusWrapper, so the status sits in the same JSON. forumGroups is public and has a
 * setter, so it can be replaced after parsing; hotForumList is filled only by Gson and read
 * through its getter.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of configGetConfigForum: the forum groups with their forums, and the hot forums.
 * ForumTreeManager reads forumGroups directly as well as through its getter.
 */
public class TAllForumsTreeWrapper extends TStatusWrapper {
    @SerializedName("forum_groups")
    public ArrayList<TForumGroup> forumGroups;
    @SerializedName("hot_forum_list")
    private ArrayList<TForumGroup> hotForumList;

    public ArrayList<TForumGroup> getForumGroups() {
        return forumGroups;
    }

    public void setForumGroups(ArrayList<TForumGroup> forumGroups) {
        this.forumGroups = forumGroups;
    }

    public ArrayList<TForumGroup> getHotForumList() {
        return hotForumList;
    }
}
