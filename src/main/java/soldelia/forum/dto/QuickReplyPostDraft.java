/*
 * Draft of a quick reply: its text, its tid and fid, and an optional quoted post. It is not
 * serializable. Both constructors leave content and fid empty rather than null.
 */
package soldelia.forum.dto;

public class QuickReplyPostDraft {
    private String content = "";
    /**
     * tid and fid are public yet also have getters and setters.
     */
    public String tid = "";
    public String fid = "";
    private TPost quotePost = null;

    public String getContent() {
        return content;
    }

    public String getFid() {
        return fid;
    }

    public TPost getQuotePost() {
        return quotePost;
    }

    public String getTid() {
        return tid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setQuotePost(TPost quotePost) {
        this.quotePost = quotePost;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public QuickReplyPostDraft(){
        this.content = "";
        this.fid = "";
        this.tid = "";
    }

    /**
     * tid is stored as given, so passing null makes it null even though it starts as an empty
     * string.
     */
    public QuickReplyPostDraft(String tid) {
        this.tid = tid;
        this.content = "";
        this.fid = "";
    }
}
