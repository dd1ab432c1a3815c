/*
 * Opens the forum's thread moderation page with the "close" operation; with no thread in the
 * extras, nothing opens.
 */
package soldelia.forum.app;

/**
 * Closes or opens a thread: the forum's moderation page for it ("close"), see AdminForumPageActivity.
 */
public class AdminCloseThreadReasonActivity extends AdminForumPageActivity {

    @Override
    public String getPageUrl() {
        return getThreadModerateUrl("close");
    }
}
