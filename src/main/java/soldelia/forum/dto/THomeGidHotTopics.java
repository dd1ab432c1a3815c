/*
 * Pairs one forum group with its list of TLiveTopic threads; because it subclasses TStatusWrapper,
 * each entry also carries status fields.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class THomeGidHotTopics extends TStatusWrapper {

    private TForumGroup group;

    @SerializedName("threads")
    private ArrayList<TLiveTopic> threads;

    public TForumGroup getGroup() {
        return group;
    }

    public ArrayList<TLiveTopic> getThreads() {
        return threads;
    }

    public void setGroup(TForumGroup group) {
        this.group = group;
    }

    public void setThreads(ArrayList<TLiveTopic> threads) {
        this.threads = threads;
    }
}
