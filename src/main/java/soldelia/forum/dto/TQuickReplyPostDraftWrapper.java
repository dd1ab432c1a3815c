/*
 * Plain holder for a list of QuickReplyPostDraft entries, with no status base class.
 */
package soldelia.forum.dto;

import java.util.ArrayList;
import java.util.List;

public class TQuickReplyPostDraftWrapper {
    /**
     * Starts empty, though setDraftList may still replace it with null.
     */
    private List<QuickReplyPostDraft> draftList = new ArrayList<QuickReplyPostDraft>(0);

    public List<QuickReplyPostDraft> getDraftList() {
        return draftList;
    }

    public void setDraftList(List<QuickReplyPostDraft> draftList) {
        this.draftList = draftList;
    }
}
