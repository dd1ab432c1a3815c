/*
 * Reads the "list_hottopics" array as TThread items; THomeGidHotTopicsWrapper binds the same key
 * to a different element type.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TGroupHotTopicsWrapper extends TStatusWrapper
{
    @SerializedName("list_hottopics")
    private ArrayList<TThread> hotTopics;

    public ArrayList<TThread> getHotTopics() {
        return hotTopics;
    }

    public void setHotTopics(ArrayList<TThread> hotTopics) {
        this.hotTopics = hotTopics;
    }
}
