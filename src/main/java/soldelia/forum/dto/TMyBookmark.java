/*
 * Holds one page of bookmarked content as Gson parses it from a response: posts and threads lists
 * plus the from, to, page, returned and total counts. TMyBookmarkWrapper nests it under the
 * my_bookmarks key. Every count and bound stays a String, so callers must parse them before doing
 * arithmetic. Any key absent from the JSON leaves its field null, including both lists.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TMyBookmark implements Serializable {

    /**
     * from, page and to carry no annotation and are read from JSON keys of the same names, so
     * renaming them changes what they parse.
     */
    private String from;
    private String page;
    /**
     * Singular field name for the plural posts key; the getter and setter keep the singular name
     * too.
     */
    @SerializedName("posts")
    private ArrayList<TPost> post;
    /**
     * The forum counts appear here but not in TMyThread, which otherwise has the same shape.
     */
    @SerializedName("returned_forums")
    private String returnedForums;
    @SerializedName("returned_posts")
    private String returnedPosts;
    @SerializedName("returned_threads")
    private String returnedThreads;
    /**
     * Threads are parsed as TThread and kept apart from the posts list above; either list may be
     * null while the other is filled.
     */
    @SerializedName("threads")
    private ArrayList<TThread> thread;
    private String to;
    @SerializedName("total_forums")
    private String totalForums;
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

    public ArrayList<TPost> getPost() {
        return post;
    }

    public String getReturnedForums() {
        return returnedForums;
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

    public String getTotalForums() {
        return totalForums;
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

    public void setPost(ArrayList<TPost> post) {
        this.post = post;
    }

    public void setReturnedForums(String returnedForums) {
        this.returnedForums = returnedForums;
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

    public void setTotalForums(String totalForums) {
        this.totalForums = totalForums;
    }

    public void setTotalPosts(String totalPosts) {
        this.totalPosts = totalPosts;
    }

    public void setTotalThreads(String totalThreads) {
        this.totalThreads = totalThreads;
    }
}
