/*
 * Groups a TForum, a TFup and a TForumGroup, each read by Gson from the JSON key matching its
 * field name.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class TNavigation implements Serializable {

    /**
     * Java serialization of an instance also needs the forum, fup and group values to be
     * serializable.
     */
    private TForum forum;
    private TFup fup;
    private TForumGroup group;

    public TForum getForum() {
        return forum;
    }

    public TFup getFup() {
        return fup;
    }

    public TForumGroup getGroup() {
        return group;
    }

    public void setForum(TForum forum) {
        this.forum = forum;
    }

    public void setFup(TFup fup) {
        this.fup = fup;
    }

    public void setGroup(TForumGroup group) {
        this.group = group;
    }
}
