/*
 * Handles the full reply button of the post list. It debounces taps, checks that replying is
 * allowed, carries the quick-reply draft into the reply screen as a preview, and opens either a
 * plain or a quoted reply depending on the quick-reply quote. Afterwards it closes the quote and
 * clears the focus of the footer's search box.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.Feature;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

public class PostListNewReplyClickListener implements View.OnClickListener {
        public final PostListFragment fragment;
        /**
         * This is the time in ms of the last accepted tap. It starts at 0, so the first tap always
         * passes the 3-second check.
         */
        public long lastClickBtnReplyNew = 0;

        public PostListNewReplyClickListener(PostListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // There is a 3-second debounce. The timestamp is set before the permission checks, so
            // a refused attempt still blocks taps for 3 seconds.
            long nowClickTime = System.currentTimeMillis();
            if ( (nowClickTime - lastClickBtnReplyNew) < (1000 * 3) ) {
                TUtil.logError(PostListFragment.TAG, "mBtnReplyNewOnClickListener onClick blocked!");
                return;
            }

            lastClickBtnReplyNew = nowClickTime;
            // The permission check below needs the activity for MyInfoManager, so without one the
            // tap ends here.
            if ( fragment.getLifecycleActivity() == null )
                return;

            // The last argument is true unless the Facebook registration flow flag is on and this
            // member still needs a username update.
            if ( !fragment.checkIfPostReplyAllowed("post_reply",
                    null,
                    "post_reply",
                    !Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW ||
                    !MyInfoManager.getInstance(fragment.getLifecycleActivity()).isFbUpdateUsernameNeeded()) ) {
                // Replying is not allowed. Abort!
                return;
            }

            // This stays empty when the input field or the quick reply view is missing, so the
            // reply opens with no preview.
            String mReplyPreviewHTML = "";
            if ( fragment.mEtInputReply != null && fragment.mFooterQuickReply != null ) {
                // The draft becomes the preview passed to whichever goto method runs below.
                mReplyPreviewHTML = fragment.mFooterQuickReply.getDraftMessage();
                fragment.mEtInputReply.setText("");
                fragment.mEtInputReply.clearFocus();
            }

            // The quote is read before closeQuote below clears it. That choice picks between a
            // plain reply and a quoted reply.
            if ( fragment.mFooterQuickReply == null || fragment.mFooterQuickReply.getQuotePost() == null ) {
                // This branch is also taken when the footer is missing, and the preview is then
                // empty.
                fragment.gotoPostReply(mReplyPreviewHTML);
            } else {
                fragment.gotoPostQuote((fragment.mFooterQuickReply.getQuotePost()), mReplyPreviewHTML, null);
            }

            if ( fragment.mFooterQuickReply != null ) {
                // Clearing the quote after navigating means the next tap opens a plain reply
                // unless a new quote is set.
                fragment.mFooterQuickReply.closeQuote();
                fragment.mFooterQuickReply.clearGifSearchBoxFocus();
            }
        }
    }
