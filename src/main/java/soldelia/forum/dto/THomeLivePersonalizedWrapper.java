/*
 * Collects ignored authors, forums and threads into three lists beside the inherited status
 * fields.
 */
package soldelia.forum.dto;

import java.util.ArrayList;

public class THomeLivePersonalizedWrapper extends TStatusWrapper {

    /**
     * None of the three lists is initialised, so each stays null until a setter or a JSON key with
     * the field's own name fills it.
     */
    private ArrayList<TAuthor> ignoredAuthors;
    private ArrayList<TForum> ignoredFids;
    private ArrayList<TThread> ignoredThreads;

    public ArrayList<TAuthor> getIgnoredAuthors() {
        return ignoredAuthors;
    }

    public ArrayList<TForum> getIgnoredFids() {
        return ignoredFids;
    }

    public ArrayList<TThread> getIgnoredThreads() {
        return ignoredThreads;
    }

    public void setIgnoredAuthors(ArrayList<TAuthor> ignoredAuthors) {
        this.ignoredAuthors = ignoredAuthors;
    }

    public void setIgnoredFids(ArrayList<TForum> ignoredFids) {
        this.ignoredFids = ignoredFids;
    }

    public void setIgnoredThreads(ArrayList<TThread> ignoredThreads) {
        this.ignoredThreads = ignoredThreads;
    }
}
