/*
 * Opens the moderation page for moving a thread by passing the "move" operation to the shared
 * moderation URL builder.
 */
package soldelia.forum.app;

/**
 * Moves a thread to another forum: the forum's moderation page for it ("move"), see AdminForumPageActivity.
 */
public class AdminMoveThreadActivity extends AdminForumPageActivity {

    @Override
    public String getPageUrl() {
        return getThreadModerateUrl("move");
    }
}
