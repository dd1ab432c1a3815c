/*
 * Holds one personalized entry identified by key, where type selects which of thread, author or
 * forum is meant.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class THomeLivePersonalizeSection implements Serializable {

    /**
     * These are the values for type; nothing here ties type to the matching field being set, so a
     * reader should check type and then null-check that field.
     */
    public static final int THREAD = 0;
    public static final int AUTHOR = 1;
    public static final int FORUM = 2;

    private String key;
    /**
     * An unset type is 0, which equals THREAD.
     */
    private int type;
    private TThread thread;
    private TAuthor author;
    private TForum forum;

    public TAuthor getAuthor() {
        return author;
    }

    public TForum getForum() {
        return forum;
    }

    public String getKey() {
        return key;
    }

    public TThread getThread() {
        return thread;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(TAuthor author) {
        this.author = author;
    }

    public void setForum(TForum forum) {
        this.forum = forum;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setThread(TThread thread) {
        this.thread = thread;
    }

    public void setType(int type) {
        this.type = type;
    }
}
