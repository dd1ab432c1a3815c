/*
 * Holds, under "list_hottopics", one THomeGidHotTopics entry per forum group, each with its own
 * group and threads.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomeGidHotTopicsWrapper extends TStatusWrapper {

    @SerializedName("list_hottopics")
    private ArrayList<THomeGidHotTopics> hotTopicsList;

    public ArrayList<THomeGidHotTopics> getHotTopicsList() {
        return hotTopicsList;
    }

    public void setHotTopicsList(ArrayList<THomeGidHotTopics> hotTopicsList) {
        this.hotTopicsList = hotTopicsList;
    }
}
