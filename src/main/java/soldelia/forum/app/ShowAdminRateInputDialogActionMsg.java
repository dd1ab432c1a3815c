/*
 * Pairs a post with the rate list to show for it, as one Serializable message whose constructor
 * sets both public fields.
 */
package soldelia.forum.app;

import java.io.Serializable;

import soldelia.forum.dto.TModRateListWrapper;
import soldelia.forum.dto.TPost;

/**
 * Shows the rating input of the post, with the rates the admin can give.
 */
public class ShowAdminRateInputDialogActionMsg implements Serializable {
    public TPost post;
    public TModRateListWrapper rateList;

    public ShowAdminRateInputDialogActionMsg(TPost post, TModRateListWrapper rateList) {
        this.post = post;
        this.rateList = rateList;
    }
}
