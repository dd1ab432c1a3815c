/*
 * Holds one Gson-parsed response that carries three video thread lists alongside whatever
 * TStatusWrapper supplies. Each list is bound to its JSON key by @SerializedName, and the getters
 * and setters pass the lists by reference.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TUwantsVideoListWrapper extends TStatusWrapper {
    @SerializedName("latest_video_threads")
    private ArrayList<TThread> latestVideoThreads;
    @SerializedName("popular_video_threads")
    private ArrayList<TThread> popularVideoThreads;
    /**
     * Unlike the two lists above, the elements here are parsed as TUwantsTvThread, so they take
     * that type's fields rather than TThread's.
     */
    @SerializedName("uwantstv_video_threads")
    private ArrayList<TUwantsTvThread> uwantstvVideoThreads;

    public ArrayList<TThread> getLatestVideoThreads() {
        return latestVideoThreads;
    }

    public ArrayList<TThread> getPopularVideoThreads() {
        return popularVideoThreads;
    }

    public ArrayList<TUwantsTvThread> getUwantstvVideoThreads() {
        return uwantstvVideoThreads;
    }

    public void setLatestVideoThreads(ArrayList<TThread> latestVideoThreads) {
        this.latestVideoThreads = latestVideoThreads;
    }

    public void setPopularVideoThreads(ArrayList<TThread> popularVideoThreads) {
        this.popularVideoThreads = popularVideoThreads;
    }

    public void setUwantstvVideoThreads(ArrayList<TUwantsTvThread> uwantstvVideoThreads) {
        this.uwantstvVideoThreads = uwantstvVideoThreads;
    }
}
