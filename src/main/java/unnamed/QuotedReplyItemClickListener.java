/*
 * Takes the pid that the tapped post quotes and requests that post through fireApiForSinglePost,
 * unless mQuotedPidShowing already holds that pid.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.stylepage.StylePagePostQuoteFragment;
import soldelia.forum.app.stylepage.ui.StylePostReplyView;
import soldelia.forum.dto.TPost;

/**
 * A tap on the quote inside a post of the quote list fetches the post that it quotes, which is
 * added at the top of the list. A post already shown is not fetched again.
 */
public final class QuotedReplyItemClickListener implements StylePostReplyView.OnQuotedReplyClickListener {
    public final StylePagePostQuoteFragment fragment;

    public QuotedReplyItemClickListener(StylePagePostQuoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override // soldelia.forum.app.stylepage.ui.StylePostReplyView.OnQuotedReplyClickListener
    public final void onClick(View v, TPost post) {
        StylePagePostQuoteFragment fragment = this.fragment;
        // A detached fragment or a null post ends the tap with no request.
        if (fragment.getLifecycleActivity() == null || post == null) {
            return;
        }
        String quotePid = post.getQuoteToPid();
        // This listener only reads mQuotedPidShowing and never adds to it; a pid already in the
        // set is skipped.
        if (!fragment.mQuotedPidShowing.contains(quotePid)) {
            fragment.fireApiForSinglePost(quotePid);
        }
    }
}
