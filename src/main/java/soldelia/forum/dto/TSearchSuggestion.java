package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One suggestion entry, whose kind is given by type. No field is annotated, so JSON keys follow
 * the field names.
 */
public class TSearchSuggestion implements Serializable {
    private String fid;

    private String key;

    /**
     * Holds FORUM, KEYWORD or THREAD. It defaults to 0, so an unset instance reads as FORUM.
     */
    private int type;
    private String tid;
    /**
     * Off unless explicitly set to true.
     */
    private boolean showMoreLabel = false;

    private ArrayList<TForum> suggestedForums;
    private ArrayList<String> suggestedKeywords;

    /**
     * Values 0 to 2 for type. Changing them alters the meaning of every value already stored or
     * passed.
     */
    public static final int FORUM = 0;
    public static final int KEYWORD = 1;
    public static final int THREAD = 2;

    /**
     * @return the fid
     */
    public String getFid() {
        return fid;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the suggestedForums
     */
    public ArrayList<TForum> getSuggestedForums() {
        return suggestedForums;
    }

    /**
     * @return the suggestedKeywords
     */
    public ArrayList<String> getSuggestedKeywords() {
        return suggestedKeywords;
    }

    /**
     * @return the tid
     */
    public String getTid() {
        return tid;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the showMoreLabel
     */
    public boolean isShowMoreLabel() {
        return showMoreLabel;
    }

    /**
     * @param fid
     *            the fid to set
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * @param key
     *            the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param showMoreLabel
     *            the showMoreLabel to set
     */
    public void setShowMoreLabel(boolean showMoreLabel) {
        this.showMoreLabel = showMoreLabel;
    }

    /**
     * @param suggestedForums
     *            the suggestedForums to set
     */
    public void setSuggestedForums(ArrayList<TForum> suggestedForums) {
        this.suggestedForums = suggestedForums;
    }

    /**
     * @param suggestedKeywords
     *            the suggestedKeywords to set
     */
    public void setSuggestedKeywords(ArrayList<String> suggestedKeywords) {
        this.suggestedKeywords = suggestedKeywords;
    }

    /**
     * @param tid
     *            the tid to set
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
