/*
 * Adds one thread page to TStatusWrapper's fields, read from the list_thread key. It is null when
 * that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TThreadWrapper extends TStatusWrapper {

    @SerializedName("list_thread")
    private TThreadList threadList;

    public TThreadList getThreadList() {
        return threadList;
    }

    public void setThreadList(TThreadList threadList) {
        this.threadList = threadList;
    }
}
