/*
 * Serializable holder that pairs an image's full and thumbnail paths with its reaction data, using
 * the same JSON keys as TImage. The only constructor takes all four values, so code that creates
 * one must supply each of them at once. The setters can replace values later, and toString prints
 * every field for debugging.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TImageReaction implements Serializable {
    @SerializedName("full_path")
    private String fullPath;
    @SerializedName("thumb_path")
    private String thumbPath;
    @SerializedName("reaction_by_user")
    private String reactionByUser;
    @SerializedName("reaction_list")
    private ArrayList<TPostReactionElement> reactionList;

    /**
     * Stores the four arguments exactly as given, null included; the list reference is kept rather
     * than copied, so later changes to the caller's list show through getReactionList.
     */
    public TImageReaction(String fullPath, String thumbPath, String reactionByUser, ArrayList<TPostReactionElement> reactionList) {
        this.fullPath = fullPath;
        this.thumbPath = thumbPath;
        this.reactionByUser = reactionByUser;
        this.reactionList = reactionList;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getReactionByUser() {
        return reactionByUser;
    }

    public ArrayList<TPostReactionElement> getReactionList() {
        return reactionList;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setReactionByUser(String reactionByUser) {
        this.reactionByUser = reactionByUser;
    }

    public void setReactionList(ArrayList<TPostReactionElement> reactionList) {
        this.reactionList = reactionList;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public String toString() {
        // Builds a debug string such as TImageReaction{fullPath='a.jpg', thumbPath='t.jpg',
        // reactionByUser='x', reactionList=[...]}. A null field prints as null inside the quotes,
        // and the list uses its own toString.
        return ("TImageReaction{" +
                "fullPath='" + fullPath + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", reactionByUser='" + reactionByUser + '\'' +
                ", reactionList=" + reactionList +
                '}');
    }
}
