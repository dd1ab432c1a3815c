/*
 * Confirms a post action after a forum switch. It marks posting as allowed on the callbacks
 * object, clears view focus, drops any attachments or poll the target forum does not allow, then
 * runs the pending action.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.util.TUtil;

class PostActionConfirmListener implements DialogInterface.OnClickListener {

    private final PostCreateForumSwitchCallbacks action;

    PostActionConfirmListener(final PostCreateForumSwitchCallbacks action) {
        super();
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.action.isPostAllowed = true;
        this.action.fragment.clearAllViewsFocus();

        // Clear Attached Image if Any.
        if (this.action.hasPostAttachment && !this.action.isPostAttachmentAllowed) {
            TUtil.logError(PostCreateFragment.TAG, "clearAttachment");
            this.action.fragment.clearAttachments();
        }

        if (this.action.hasPostPolling && !this.action.isPostPollingAllowed) {
            this.action.fragment.clearPolling();
        }

        // The action runs last, after the clearing above, so it works on a draft that fits the new
        // forum's rules.
        this.action.mActionRunnable.run();
    }
}
