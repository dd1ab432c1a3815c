/*
 * Records a visited forum by its fid, with an optional name and a pinned flag.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TVisitedForum implements Serializable {
    private String fid;
    private boolean isPinned = false;
    private String name;

    /**
     * The only constructor requires the fid. The name stays null and isPinned stays false until
     * their setters run.
     */
    public TVisitedForum(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return this.fid;
    }

    public String getName() {
        return this.name;
    }

    public boolean isPinned() {
        return this.isPinned;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinned(boolean pinned) {
        this.isPinned = pinned;
    }
}
