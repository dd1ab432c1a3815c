/*
 * Extends TStatusWrapper with two TMyThread slots, one for the member_threads key and one for
 * my_threads; Gson fills whichever keys the response carries and leaves the other null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyThreadWrapper extends TStatusWrapper {

    @SerializedName("member_threads")
    private TMyThread memberThread;
    @SerializedName("my_threads")
    private TMyThread myThread;

    public TMyThread getMemberThread() {
        return memberThread;
    }

    public TMyThread getMyThread() {
        return myThread;
    }

    public void setMemberThread(TMyThread memberThread) {
        this.memberThread = memberThread;
    }

    public void setMyThread(TMyThread myThread) {
        this.myThread = myThread;
    }
}
