/*
 * Response wrapper whose list_wedpoll_topic key is read as a single TWedPoll object, not as an
 * array.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TWedPollWrapper extends TStatusWrapper {
    @SerializedName("list_wedpoll_topic")
    private TWedPoll wedPoll;

    public TWedPollWrapper() {
    }

    public TWedPoll getWedPoll() {
        return this.wedPoll;
    }

    public void setWedPoll(TWedPoll wedPoll) {
        this.wedPoll = wedPoll;
    }
}
