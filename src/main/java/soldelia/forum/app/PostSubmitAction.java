package soldelia.forum.app;

/**
 * A post about to be submitted into the forum targetFid, with what that forum permits. When the
 * post carries an attachment or a poll the forum does not allow, the user is warned first; the
 * confirm button (PostActionConfirmListener) drops what is not allowed and runs mActionRunnable,
 * the submission.
 */
public class PostSubmitAction {
    public final PostCreateFragment fragment;
    public final String targetFid;
    public final Runnable mActionRunnable;

    public boolean isPostAllowed = false;
    public boolean hasPostAttachment = false;
    public boolean isPostAttachmentAllowed = true;
    public boolean hasPostPolling = false;
    public boolean isPostPollingAllowed = true;

    public PostSubmitAction(PostCreateFragment fragment, String targetFid, Runnable actionRunnable) {
        this.fragment = fragment;
        this.targetFid = targetFid;
        this.mActionRunnable = actionRunnable;
    }
}
