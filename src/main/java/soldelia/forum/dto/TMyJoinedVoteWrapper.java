/*
 * Extends TStatusWrapper with the my_join_polls key, which Gson parses into the same TMyThread
 * page shape used for threads and posts.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyJoinedVoteWrapper extends TStatusWrapper {

    @SerializedName("my_join_polls")
    private TMyThread myJoinedVote;

    public TMyThread getMyJoinedVote() {
        return myJoinedVote;
    }

    public void setMyJoinedVote(TMyThread myJoinedVote) {
        this.myJoinedVote = myJoinedVote;
    }
}
