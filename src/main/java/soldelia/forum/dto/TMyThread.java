/*
 * Holds one page of threads or posts as parsed by Gson, with lists of TThread and string values
 * for the range, page and totals. TMyJoinedVoteWrapper, TMyPostsWrapper, TMyThreadWrapper and
 * TMyVoteWrapper all nest it under different keys, so a change to a field here reaches all four
 * responses. Counts are Strings that callers must parse, and a missing key leaves its field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TMyThread implements Serializable {

    /**
     * from, page and to carry no annotation and are read from JSON keys of the same names.
     */
    private String from;
    private String page;
    /**
     * Entries under the posts key are parsed as TThread, not TPost as in TMyBookmark, so both
     * lists here share one element type.
     */
    @SerializedName("posts")
    private ArrayList<TThread> post;
    @SerializedName("returned_posts")
    private String returnedPosts;
    @SerializedName("returned_threads")
    private String returnedThreads;
    @SerializedName("threads")
    private ArrayList<TThread> thread;
    private String to;
    @SerializedName("total_posts")
    private String totalPosts;
    @SerializedName("total_threads")
    private String totalThreads;

    public String getFrom() {
        return from;
    }

    public String getPage() {
        return page;
    }

    public ArrayList<TThread> getPost() {
        return post;
    }

    public String getReturnedPosts() {
        return returnedPosts;
    }

    public String getReturnedThreads() {
        return returnedThreads;
    }

    public ArrayList<TThread> getThread() {
        return thread;
    }

    public String getTo() {
        return to;
    }

    public String getTotalPosts() {
        return totalPosts;
    }

    public String getTotalThreads() {
        return totalThreads;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPost(ArrayList<TThread> post) {
        this.post = post;
    }

    public void setReturnedPosts(String returnedPosts) {
        this.returnedPosts = returnedPosts;
    }

    public void setReturnedThreads(String returnedThreads) {
        this.returnedThreads = returnedThreads;
    }

    public void setThread(ArrayList<TThread> thread) {
        this.thread = thread;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setTotalPosts(String totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setTotalThreads(String totalThreads) {
        this.totalThreads = totalThreads;
    }
}
