/*
 * Carries a post and the admin action menu entry for which a reason must be chosen; both fields
 * are public and can be reassigned.
 */
package soldelia.forum.app;

import java.io.Serializable;

import soldelia.forum.dto.TPost;

/**
 * Asks for the reason of an admin action (menu) on the post.
 */
public class ReasonSelectorActionMsg implements Serializable {
    public TPost post;
    public AdminActionMenu menu;

    public ReasonSelectorActionMsg(TPost post, AdminActionMenu menu) {
        this.post = post;
        this.menu = menu;
    }
}
