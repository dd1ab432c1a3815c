/*
 * Response wrapper that extends TStatusWrapper with one field for the channel array.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TVideoChannelWrapper extends TStatusWrapper {
    /**
     * Filled from the list_video_channel_threads key. Each array element is parsed as a whole
     * TVideoChannel with its own name and item list.
     */
    @SerializedName("list_video_channel_threads")
    private ArrayList<TVideoChannel> listVideoChannelThread;

    public TVideoChannelWrapper() {
    }

    public ArrayList<TVideoChannel> getListVideoChannelThread() {
        return this.listVideoChannelThread;
    }

    public void setListVideoChannelThread(ArrayList<TVideoChannel> listVideoChannelThread) {
        this.listVideoChannelThread = listVideoChannelThread;
    }
}
