/*
 * Holds a thread's bookmark, reply, share and total figures plus its tid as read from JSON, and
 * can render them as text or turn them into a sparse TThread through toThread.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import unnamed.ForumHelper;

public class TThreadFigures {

    /**
     * number_of_bookmark and number_of_share are the same JSON keys that TThread binds to
     * numOfBookmarks and numOfShares.
     */
    @SerializedName("number_of_bookmark")
    private String bookmarks;
    @SerializedName("replies")
    private String replies;
    @SerializedName("number_of_share")
    private String shares;
    @SerializedName("total")
    private String total;
    @SerializedName("tid")
    private String tId;

    public String getBookmarks() {
        return bookmarks;
    }

    public String getReplies() {
        return replies;
    }

    public String getShares() {
        return shares;
    }

    public String getTotal() {
        return total;
    }

    public String gettId() {
        return tId;
    }


    public void setBookmarks(String bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void settId(String tId) {
        this.tId = tId;
    }

    @Override
    public String toString() {
        // Prints the fields in the order bookmarks, total, tId, replies, shares, which is not
        // their declaration order.
        return ForumHelper.newBuilderFromString("bookmarks: ")
                .append(bookmarks)
                .append(", total: ")
                .append(total)
                .append(", tId: ")
                .append(tId)
                .append(", replies: ")
                .append(replies)
                .append(", shares: ")
                .append(shares)
                .toString();
    }

    /**
     * Builds a fresh TThread holding only these five values; every other field keeps its starting
     * value, such as null strings, -1 for lastVisitedTime and "1" for allowreaction.
     */
    public TThread toThread(){
        TThread thread = new TThread();
        // bookmarks and shares go into TThread's bookmarks and shares fields, so the new thread's
        // getNumOfBookmarks and getNumOfShares return null.
        thread.setBookmarks(bookmarks);
        thread.setReplies(replies);
        thread.setTotal(total);
        thread.setShares(shares);
        thread.setTid(tId);
        return thread;
    }

}
