/*
 * Handles the send tap of quick reply. Empty text is guarded according to the app, then the screen
 * and submit are logged and reply permission is checked. Finally it submits the footer draft or
 * prompts for a message.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.AppUtil;

/**
 * Quick-reply send button handler.
 */
public class PostListQuickReplySendClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public PostListQuickReplySendClickListener(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void onClick(View v) {
        // Without an activity the tap does nothing at all, not even analytics.
        if (this.fragment.getLifecycleActivity() != null) {
            // In the Uwants app, an empty reply field stops here, and no analytics are logged. The
            // other apps go on even with empty text.
            if (!AppUtil.isUwantsApp() || this.fragment.mEtInputReply == null || this.fragment.mEtInputReply.getText().toString().trim().length() > 0) {
                // Analytics are logged before the permission check, so a refused send is still
                // recorded.
                this.fragment.logGAScreenAndSubmit(true, true, false, null, false);
                if (this.fragment.checkIfPostReplyAllowed("quick_reply_send", null, "quick_reply_send")) {
                    QuickReplyView floatingQuickReply = this.fragment.mFooterQuickReply;
                    // The draft, not the reply field above, decides whether to submit. If the
                    // draft is blank, only the Discuss app shows a prompt.
                    if (floatingQuickReply != null && floatingQuickReply.getDraftMessage().trim().length() > 0) {
                        // This listener passes nothing to the fragment, which carries out the
                        // send.
                        this.fragment.fireSubmitQuickReply();
                    } else if (AppUtil.isDiscussApp()) {
                        AppUtil.showDlg(this.fragment.getLifecycleActivity(), this.fragment.getString(R.string.xd_quickReply_pleaseEnterMessage));
                    }
                }
            }
        }
    }
}
