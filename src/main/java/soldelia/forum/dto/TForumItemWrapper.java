/*
 * Carries a list of forums beside the inherited status fields; the list passed to the constructor
 * is kept as given, not copied.
 */
package soldelia.forum.dto;

import java.util.ArrayList;

public class TForumItemWrapper extends TStatusWrapper
{
    private ArrayList<TForum> forumItems;

    public TForumItemWrapper(ArrayList<TForum> forumItems) {
        this.forumItems = forumItems;
    }

    public ArrayList<TForum> getForumItems() {
        return forumItems;
    }

    public void setForumItems(ArrayList<TForum> forumItems) {
        this.forumItems = forumItems;
    }
}
