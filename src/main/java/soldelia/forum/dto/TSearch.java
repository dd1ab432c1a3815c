package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Thread search result. Counts and paging values arrive as strings and must be parsed before any
 * arithmetic.
 */
public class TSearch implements Serializable {
    /**
     * Bound to "searchid". Renaming the field or its accessors does not change the key.
     */
    @SerializedName("searchid")
    private String serichId;
    /**
     * Bound to "real_total", not to a key derived from the field name.
     */
    @SerializedName("real_total")
    private String readTotal;
    /**
     * from, returned, to and page have no annotation, so their keys follow the field names.
     */
    private String from;
    /**
     * "search_tid" holds one TThread, not a list. Null when absent.
     */
    @SerializedName("search_tid")
    private TThread searchByTidThread;
    private String returned;
    @SerializedName("split_keywords")
    private ArrayList<String> splitKeywords;
    private String to;
    private String page;
    /**
     * "threads" is a list of TThread kept in the singular-named field thread.
     */
    @SerializedName("threads")
    private ArrayList<TThread> thread;

    /**
     * @return the from
     */
    public String getFrom() {
        return from;
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @return the readTotal
     */
    public String getReadTotal() {
        return readTotal;
    }

    /**
     * @return the returned
     */
    public String getReturned() {
        return returned;
    }

    /**
     * @return the searchByTidThread
     */
    public TThread getSearchByTidThread() {
        return searchByTidThread;
    }

    /**
     * @return the serichId
     */
    public String getSerichId() {
        return serichId;
    }

    /**
     * @return the splitKeywords
     */
    public ArrayList<String> getSplitKeywords() {
        return splitKeywords;
    }

    /**
     * @return the thread
     */
    public ArrayList<TThread> getThread() {
        return thread;
    }

    /**
     * @return the to
     */
    public String getTo() {
        return to;
    }

    /**
     * @param from
     *            the from to set
     */
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * @param page
     *            the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @param readTotal
     *            the readTotal to set
     */
    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    /**
     * @param returned
     *            the returned to set
     */
    public void setReturned(String returned) {
        this.returned = returned;
    }

    /**
     * @param searchByTidThread_
     *            the searchByTidThread to set
     */
    public void setSearchByTidThread(TThread searchByTidThread_) {
        this.searchByTidThread = searchByTidThread_;
    }

    /**
     * @param serichId
     *            the serichId to set
     */
    public void setSerichId(String serichId) {
        this.serichId = serichId;
    }

    /**
     * @param splitKeywords
     *            the splitKeywords to set
     */
    public void setSplitKeywords(ArrayList<String> splitKeywords) {
        this.splitKeywords = splitKeywords;
    }

    /**
     * @param thread_
     *            the thread to set
     */
    public void setThread(ArrayList<TThread> thread_) {
        this.thread = thread_;
    }

    /**
     * @param to
     *            the to to set
     */
    public void setTo(String to) {
        this.to = to;
    }
}
