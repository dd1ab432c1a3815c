/*
 * One user's reaction to a post plus the per-type reaction counts, with a toString for debugging.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ForumHelper;

public class TPostReaction implements Serializable {
    @SerializedName("reaction_by_user")
    private String reactionByUser;
    @SerializedName("reaction_list")
    private ArrayList<TPostReactionElement> reactionList;

    /**
     * Stores the given list itself, not a copy, so changes made through that list show up here.
     */
    public TPostReaction(String reactionByUser, ArrayList<TPostReactionElement> reactionList) {
        this.reactionByUser = reactionByUser;
        this.reactionList = reactionList;
    }

    public String getReactionByUser() {
        return reactionByUser;
    }

    public ArrayList<TPostReactionElement> getReactionList() {
        return reactionList;
    }

    public void setReactionByUser(String reactionByUser) {
        this.reactionByUser = reactionByUser;
    }

    public void setReactionList(ArrayList<TPostReactionElement> reactionList) {
        this.reactionList = reactionList;
    }

    @Override
    public String toString() {
        // ForumHelper builds the prefix and quoted user value; the list follows via
        // ArrayList.toString, which calls each element's toString, and a null list prints as
        // "null".
        StringBuilder builder = ForumHelper.newBuilderFromString("TPostReaction{reactionByUser='");
        ForumHelper.appendStringCharString(builder, reactionByUser, '\'', ", reactionList=");
        builder.append(reactionList);
        builder.append('}');
        return builder.toString();
    }
}
