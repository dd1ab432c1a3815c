/*
 * Carries the post whose author is banned. Being Serializable, it can be put into an Intent or a
 * Bundle.
 */
package soldelia.forum.app;

import java.io.Serializable;

import soldelia.forum.dto.TPost;

/**
 * Submits the ban of the post's author, the post standing for its thread and forum.
 */
public class AdminBanMemberSubmitActionMsg implements Serializable {
    public TPost post;

    public AdminBanMemberSubmitActionMsg(TPost post) {
        this.post = post;
    }
}
