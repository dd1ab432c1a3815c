/*
 * Opens the forum's thread moderation page with the "bump" operation; with no thread in the
 * extras, nothing opens.
 */
package soldelia.forum.app;

/**
 * Bumps a thread to the top of its forum: the forum's moderation page for it ("bump"), see AdminForumPageActivity.
 */
public class AdminBumpThreadReasonActivity extends AdminForumPageActivity {

    @Override
    public String getPageUrl() {
        return getThreadModerateUrl("bump");
    }
}
