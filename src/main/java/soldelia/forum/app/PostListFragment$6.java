package soldelia.forum.app;

import android.view.View;

import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.AppUtil;

/**
 * Quick-reply send button handler.
 */
public class PostListFragment$6 implements View.OnClickListener {
    public final PostListFragment partially;

    public PostListFragment$6(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void onClick(View v) {
        if (this.partially.getLifecycleActivity() != null) {
            // In the Uwants app, an empty reply field stops here, and no analytics are logged. The
            // other apps go on even with empty text.
            if (!AppUtil.isUwantsApp() || this.partially.mEtInputReply == null || this.partially.mEtInputReply.getText().toString().trim().length() > 0) {
                this.partially.logGAScreenAndSubmit(true, true, false, null, false);
                if (this.partially.checkIfPostReplyAllowed("quick_reply_send", null, "quick_reply_send")) {
                    QuickReplyView floatingQuickReply = ((PostListBaseFragment) this.partially).mFooterQuickReply;
                    // The draft, not the reply field above, decides whether to submit. If the
                    // draft is blank, only the Discuss app shows a prompt.
                    if (floatingQuickReply != null && floatingQuickReply.getDraftMessage().trim().length() > 0) {
                        this.partially.fireSubmitQuickReply();
                    } else if (AppUtil.isDiscussApp()) {
                        AppUtil.showDlg(this.partially.getLifecycleActivity(), this.partially.getString(R.string.xd_quickReply_pleaseEnterMessage));
                    }
                }
            }
        }
    }
}
