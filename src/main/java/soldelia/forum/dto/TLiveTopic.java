/*
 * Extends TThread with placement data: a section id, a section group reference and an item index.
 */
package soldelia.forum.dto;

public class TLiveTopic extends TThread {
    /**
     * The int fields default to 0 when never set, so a section id or an index of 0 cannot be told
     * apart from an unset one.
     */
    private int sectionId;
    private TForumGroup sectionGroup;
    private int sectionItemIndex;

    public TForumGroup getSectionGroup() {
        return sectionGroup;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSectionItemIndex() {
        return sectionItemIndex;
    }

    public void setSectionGroup(TForumGroup sectionGroup) {
        this.sectionGroup = sectionGroup;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setSectionItemIndex(int sectionItemIndex) {
        this.sectionItemIndex = sectionItemIndex;
    }
}
