/*
 * Opens the moderation page for deleting a thread by passing the "delete" operation to the shared
 * moderation URL builder.
 */
package soldelia.forum.app;

/**
 * Removes a thread: the forum's moderation page for it ("delete"), see AdminForumPageActivity.
 */
public class AdminRmThreadReasonActivity extends AdminForumPageActivity {

    @Override
    public String getPageUrl() {
        return getThreadModerateUrl("delete");
    }
}
