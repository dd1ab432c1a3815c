/*
 * Adds the poll parsed from the "poll" key to the fields inherited from TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TPollWrapper extends TStatusWrapper {

    @SerializedName("poll")
    private TPoll poll;

    public TPoll getPoll() {
        return poll;
    }

    public void setPoll(TPoll poll) {
        this.poll = poll;
    }
}
