/*
 * Chooses the marketing-push operation that the forum's thread moderation page opens with. The
 * string in the ARGS_ACTION extra is passed on as the operation unchanged. With no action, the
 * page address is null and nothing opens.
 */
package soldelia.forum.app;

/**
 * Pushes a thread to the main page as a marketing thread, edits or closes that push: the forum's
 * moderation page for the action (ARGS_ACTION, one of the ACTION_*), see AdminForumPageActivity.
 */
public class AdminAddPushThreadActivity extends AdminForumPageActivity {

    public static final String ACTION_ADD_MARKETING_PUSH = "marketingpush";
    public static final String ACTION_UPDATE_MARKETING_PUSH = "editmarketingpush";
    public static final String ACTION_CLOSE_MARKETING_PUSH = "closemarketingpush";

    @Override
    public String getPageUrl() {
        String action = getIntent() != null ? getIntent().getStringExtra("ARGS_ACTION") : null;
        return action != null ? getThreadModerateUrl(action) : null;
    }
}
