/*
 * Extends TStatusWrapper with the my_polls key, parsed into a TMyThread page and exposed through
 * the mydVote accessors.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyVoteWrapper extends TStatusWrapper {

    @SerializedName("my_polls")
    private TMyThread mydVote;

    public TMyThread getMydVote() {
        return mydVote;
    }

    public void setMydVote(TMyThread mydVote) {
        this.mydVote = mydVote;
    }
}
