/*
 * Response wrapper that carries the parsed video exception list plus a timestamp field of its own.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TVideoExceptionListWrapper extends TStatusWrapper {
    private long lastUpdatedTimeMillis = -1;
    @SerializedName("video_exception_list")
    private ArrayList<TVideoExceptionItem> videoExceptionList;

    public TVideoExceptionListWrapper() {
    }

    public long getLastUpdatedTimeMillis() {
        return this.lastUpdatedTimeMillis;
    }

    public ArrayList<TVideoExceptionItem> getVideoExceptionList() {
        return this.videoExceptionList;
    }

    public void setLastUpdatedTimeMillis(long lastUpdatedTimeMillis) {
        this.lastUpdatedTimeMillis = lastUpdatedTimeMillis;
    }

    public void setVideoExceptionList(ArrayList<TVideoExceptionItem> videoExceptionList) {
        this.videoExceptionList = videoExceptionList;
    }
}
